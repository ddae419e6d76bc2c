package com.lormevio.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lormevio.stock.app.StockApplication;
import com.lormevio.stock.component.activity.AnxinActivity;
import com.lormevio.stock.component.activity.UserHallActivity;
import com.lormevio.stock.component.activity.WebActivity;
import com.lormevio.stock.util.AppUtils;
import com.lormevio.stock.util.JsInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/**
 * The StockAndroid bridge a page calls: open a page with its title, open a broker's account
 * screen, or open an app screen named by a stock:// link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StockApplication.class)
public class JsBridgeTest {

    @Test
    public void pageJumpsOpenTheWebPageOrTheBroker() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JsInterface bridge = new JsInterface(activity);

        // Type 0 treats the second argument as a URL and the third as the title, and passes both
        // to WebActivity as extras.
        bridge.stockJsGetJump(0, "https://news.example/a.html", "资讯");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://news.example/a.html", web.getStringExtra("WEBPAGE_URL"));
        assertEquals("资讯", web.getStringExtra("WEBPAGE_TITLE"));

        // Type 1 treats the second argument as a broker name. One name maps to AnxinActivity,
        // another to an intent carrying a fixed account-opening page in its URL extra.
        bridge.stockJsGetJump(1, "安信证券", null);
        assertEquals(AnxinActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        bridge.stockJsGetJump(1, "兴业证券", null);
        Intent xyzq = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://static.xyzq.cn/mopen/main.html?activityid=5001", xyzq.getStringExtra("URL"));
        // An unknown broker name starts nothing, so there is no intent to pop.
        bridge.stockJsGetJump(1, "不存在证券", null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void goToActivityOpensTheNamedScreenOnly() {
        JsInterface bridge = new JsInterface(Robolectric.buildActivity(Activity.class).setup().get());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        // The link's host must be the app's package and its path the full class name of the screen
        // to open.
        bridge.goToActivity("stock://com.lormevio.stock/" + UserHallActivity.class.getName());
        Intent hall = app.getNextStartedActivity();
        assertEquals(UserHallActivity.class.getName(), hall.getComponent().getClassName());
        // The test requires NEW_TASK on the intent, which Android needs when an activity is
        // started from a context that is not an activity.
        assertTrue((hall.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A class name that does not exist is not started, and neither is a link whose host is
        // some other package.
        bridge.goToActivity("stock://com.lormevio.stock/com.lormevio.stock.NoSuchScreen");
        assertNull(app.getNextStartedActivity());
        bridge.goToActivity("stock://other.host/" + UserHallActivity.class.getName());
        assertNull(app.getNextStartedActivity());
        // a link without a scheme names nothing to open
        assertNull(AppUtils.parseJumpIntent(RuntimeEnvironment.getApplication(), Uri.parse("h5/guide.html")));
    }
}
