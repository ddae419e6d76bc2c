/*
 * Drives HomeStockPagerAdapter inside a ViewPager on a bare activity, then clicks the hall button,
 * a card's button and the card itself. Each click's started intent is popped in order from the
 * activity's shadow. The stored appId and accessToken decide whether a click goes to login or to
 * its page. The recorded events are then read from the same yystat log the analytics recorder
 * fills.
 */
package com.lormevio.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.stock.adapter.viewpager.HomeStockPagerAdapter;
import com.lormevio.stock.app.StockApplication;
import com.lormevio.stock.component.activity.UserHallActivity;
import com.lormevio.stock.component.activity.WebActivity;
import com.lormevio.stock.component.activity.login.LoginActivity;
import com.lormevio.stock.model.GroupModel;
import com.lormevio.stock.model.UniversalModel;
import com.lormevio.stock.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The open-account pages: one list of broker cards per group; the hall button and the cards open
 * their pages only for a logged-in user, and record their events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StockApplication.class)
public class HomeCardsTest {

    /**
     * Builds one card. statId names both the card's link page and its event, and tags holds
     * several tags separated by a pipe.
     */
    private static UniversalModel card(String title, String statId) {
        UniversalModel m = new UniversalModel();
        m.title = title;
        m.buttonName = "开户";
        m.buttonUrl = "https://appkh.lczq.com/m/open.html";
        m.link = "https://portal.example/" + statId + ".html";
        m.tags = "佣金低|秒开户";
        m.statId = statId;
        return m;
    }

    @Test
    public void cardsAndHallButtonNeedLogin() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        HomeStockPagerAdapter adapter = new HomeStockPagerAdapter(activity);
        pager.setAdapter(adapter);
        GroupModel group = new GroupModel();
        group.title = "推荐";
        group.contents = Arrays.asList(card("联储证券", "lczq"), card("兴业证券", "xyzq"));
        // One group gives the pager one page, whose RecyclerView shows that group's cards.
        adapter.setItems(Arrays.asList(group));
        // The pager creates and lays out its pages on the main looper, so it is idled before the
        // page and its card views are read.
        shadowOf(Looper.getMainLooper()).idle();

        View page = pager.getChildAt(0);
        RecyclerView cards = page.findViewById(R.id.rv_stock_home);
        assertEquals(2, cards.getAdapter().getItemCount());
        View first = cards.getLayoutManager().findViewByPosition(0);
        // The two pipe-separated tags of the first card each become one child view of its tag
        // container.
        assertEquals(2, ((ViewGroup) first.findViewById(R.id.item_stock_tag)).getChildCount());

        page.findViewById(R.id.btn_go_hall).performClick();
        // With no login stored, the hall button opens LoginActivity instead of the hall.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Storing both appId and accessToken counts as logged in for the clicks that follow.
        PreferenceUtil.getPreferences().edit().putString("appId", "a").putString("accessToken", "t").apply();
        page.findViewById(R.id.btn_go_hall).performClick();
        assertEquals(UserHallActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The card's button opens WebActivity on the card's buttonUrl.
        first.findViewById(R.id.item_buttonName).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://appkh.lczq.com/m/open.html", open.getStringExtra("WEBPAGE_URL"));
        // A click on the card itself opens WebActivity on its link, with the card title as the
        // page title.
        first.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://portal.example/lczq.html", web.getStringExtra("WEBPAGE_URL"));
        assertEquals("联储证券", web.getStringExtra("WEBPAGE_TITLE"));

        String events = new String(Files.readAllBytes(new File(activity.getFilesDir(), "yystat/events.log").toPath()),
                StandardCharsets.UTF_8);
        // The hall event has a fixed name, while a card event is home_list_ followed by the card's
        // statId.
        assertTrue(events.contains("\"event\":\"home_go_hall\""));
        assertTrue(events.contains("\"event\":\"home_list_lczq\""));
    }
}
