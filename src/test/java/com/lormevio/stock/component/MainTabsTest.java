/*
 * Drives the main screen's bottom tabs under Robolectric, with BackendServer started before and
 * stopped after every test. Each test builds StockMainActivity and switches tabs by clicking a
 * child of the tab bar. It then relies on Screens.await to run the main looper until backend
 * replies reach the views, and on awaitStarted to learn which screen a tap opened. The home test
 * also feeds hand-made layout JSON to HomeFragment's private renderLayouts through reflection. The
 * mine test needs Screens.logIn to leave a session in place for the activity built after it.
 */
package com.lormevio.stock.component;

import static com.lormevio.stock.component.Screens.awaitStarted;
import static com.lormevio.stock.component.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.stock.R;
import com.lormevio.stock.adapter.NewsListAdapter;
import com.lormevio.stock.component.activity.OpenAccountActivity;
import com.lormevio.stock.component.activity.StockMainActivity;
import com.lormevio.stock.component.activity.WebActivity;
import com.lormevio.stock.component.activity.login.LoginActivity;
import com.lormevio.stock.component.fragment.HomeFragment;
import com.lormevio.stock.component.service.DownloadService;
import com.lormevio.stock.model.HomeModel;
import com.lormevio.stock.model.NewsModel;
import com.lormevio.stock.util.AppUtils;
import com.lormevio.stock.util.JsonUtils;
import com.lormevio.stock.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * Runs before each test and before any activity is built, because the screens send their
     * requests during setup and while the looper is idled.
     */
    @Before
    public void startBackend() throws Exception {
        BackendServer.start();
    }

    /**
     * Runs even when the test fails, so the backend is never left running into the next test's
     * start.
     */
    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    /**
     * Returns child index of the R.id.tab_home bar, which has 4 children; clicking it switches
     * tabs. The tests use 0 for home, 2 for headlines (the pager then sits on item 2) and 3 for
     * the mine tab.
     */
    private static View tab(StockMainActivity main, int index) {
        return ((ViewGroup) main.findViewById(R.id.tab_home)).getChildAt(index);
    }

    /**
     * Items are bound on a later layout pass after the data arrives, so an immediate lookup can
     * give null. This waits, up to await's 20 s limit, until a holder exists for position and only
     * then returns its item view. The second lookup follows straight after the check held.
     */
    private static View row(final RecyclerView list, final int position) throws Exception {
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void homeTabRendersTheDownloadedBlocksAndOpensTargetsBehindLogin() throws Exception {
        final StockMainActivity main = Robolectric.buildActivity(StockMainActivity.class).setup().get();
        assertEquals(4, ((ViewGroup) main.findViewById(R.id.tab_home)).getChildCount());
        ViewGroup home = (ViewGroup) tab(main, 0);
        View icon = home.getChildAt(0);
        TextView label = (TextView) home.getChildAt(1);
        float textCentre = label.getLeft() + label.getTotalPaddingLeft()
                + (label.getLayout().getLineLeft(0) + label.getLayout().getLineRight(0)) / 2;
        assertEquals((icon.getLeft() + icon.getRight()) / 2f, textCentre, 1); // the label stands under its icon
        // Setup alone must have started DownloadService, and it must be the first service taken
        // from the application's queue.
        assertEquals(DownloadService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // Only the broker name is awaited; the tag and info title are read without waiting, so
        // they must be bound no later than the name.
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "安信证券".equals(((TextView) main.findViewById(R.id.tv_stock_name)).getText().toString());
            }
        });
        assertEquals("万2.5佣金", ((TextView) main.findViewById(R.id.tv_stock_tag)).getText().toString());
        assertEquals("开户攻略", ((TextView) main.findViewById(R.id.tv_stock_info_title)).getText().toString());

        RecyclerView grid = main.findViewById(R.id.rv_stock_type);
        // With no session, position 2 must lead to LoginActivity, while position 0 opens
        // OpenAccountActivity through an Intent whose data uses the "stock" scheme.
        row(grid, 2).performClick();
        awaitStarted(main, LoginActivity.class);
        row(grid, 0).performClick();
        Intent open = awaitStarted(main, OpenAccountActivity.class);
        assertEquals("stock", open.getData().getScheme());

        // a stock block without items keeps the card; one whose memo has no info part and whose
        // target names nothing to open shows the tag and opens nothing
        Fragment homeTab = null;
        // If several fragments match, the last HomeFragment wins; if none does, homeTab stays null
        // and invoke fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) homeTab = f;
        }
        // renderLayouts is private, hence the reflection and setAccessible. Renaming it or
        // changing its parameter type breaks this only at run time, with NoSuchMethodException.
        Method render = HomeFragment.class.getDeclaredMethod("renderLayouts", List.class);
        render.setAccessible(true);
        // An empty info list must leave the card as the backend reply filled it, so the earlier
        // name is still shown.
        render.invoke(homeTab, JsonUtils.fromJson("{\"layout\":[{\"itype\":\"stock\",\"info\":[]}]}", HomeModel.class).getLayout());
        assertEquals("安信证券", ((TextView) main.findViewById(R.id.tv_stock_name)).getText().toString());
        // The key is spelled andoridTarget as the model reads it. With no info part, the tag must
        // show the cmemo value and the info text must be empty.
        render.invoke(homeTab, JsonUtils.fromJson("{\"layout\":[{\"itype\":\"stock\",\"info\":[{\"name\":\"某证券\","
                + "\"cmemo\":\"低佣\",\"andoridTarget\":\"h5/open.html\"}]}]}", HomeModel.class).getLayout());
        assertEquals("低佣", ((TextView) main.findViewById(R.id.tv_stock_tag)).getText().toString());
        assertEquals("", ((TextView) main.findViewById(R.id.tv_stock_info)).getText().toString());
        // Nothing is asserted after this click; the test passes as long as the click returns
        // without throwing.
        main.findViewById(R.id.tv_stock_open).performClick();
    }

    @Test
    public void headlineTabLoadsNewsKeepsThePageAndOpensAnArticle() throws Exception {
        final StockMainActivity main = Robolectric.buildActivity(StockMainActivity.class).setup().get();
        tab(main, 2).performClick();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.vp_stock)).getCurrentItem());
        final RecyclerView list = main.findViewById(R.id.list_head_news);
        // Waits for exactly 15 items; the refresh toast and the 15 items cached under
        // SP_KEY_CACHED_HEAD_NEWS are checked only after that.
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((NewsListAdapter) list.getAdapter()).getItems().size() == 15;
            }
        });
        assertTrue(ShadowToast.showedToast(text(R.string.refresh_success)));
        assertEquals(15, PreferenceUtil.get("SP_KEY_CACHED_HEAD_NEWS", NewsModel.class).size());

        // The first item is read before the click so the expected URL can be built from its id
        // with AppUtils.getNewsUrl.
        NewsModel first = ((NewsListAdapter) list.getAdapter()).getItem(0);
        row(list, 0).performClick();
        Intent article = awaitStarted(main, WebActivity.class);
        assertEquals(AppUtils.getNewsUrl(first.getId()), article.getStringExtra("WEBPAGE_URL"));
    }

    @Test
    public void mineTabShowsTheUserAndSendsAGuestToLogin() throws Exception {
        final StockMainActivity guest = Robolectric.buildActivity(StockMainActivity.class).setup().get();
        tab(guest, 3).performClick();
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Without a login the nickname field must show the login/register prompt, and
                // tapping the head must start LoginActivity.
                return "登录/注册".equals(((TextView) guest.findViewById(R.id.tv_nickname)).getText().toString());
            }
        });
        guest.findViewById(R.id.iv_head).performClick();
        awaitStarted(guest, LoginActivity.class);

        BackendServer.addUser("13800000031", "abc123", "老周");
        Screens.logIn("13800000031", "abc123");
        // A new activity is built after logging in, because the guest one was set up with no
        // session.
        final StockMainActivity user = Robolectric.buildActivity(StockMainActivity.class).setup().get();
        tab(user, 3).performClick();
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "老周".equals(((TextView) user.findViewById(R.id.tv_nickname)).getText().toString());
            }
        });
        // The added user has no uploaded icon, so a non-null drawable here means a default image
        // was set.
        assertNotNull(((ImageView) user.findViewById(R.id.iv_head)).getDrawable()); // no icon uploaded: the default avatar
    }
}
