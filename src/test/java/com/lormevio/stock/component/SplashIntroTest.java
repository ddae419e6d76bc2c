/*
 * Tests the splash StartActivity and IntroActivity without a backend, advancing the main looper's
 * clock with idleFor to pass their delays. Writing "1" under INTRO_VERSION marks the intro as
 * seen, so the splash goes on to the main screen. Without that value the splash hands over to the
 * intro at once. A tap on the splash opens its saved link in WebActivity.
 */
package com.lormevio.stock.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.lormevio.stock.R;
import com.lormevio.stock.component.activity.IntroActivity;
import com.lormevio.stock.component.activity.StartActivity;
import com.lormevio.stock.component.activity.StockMainActivity;
import com.lormevio.stock.component.activity.WebActivity;
import com.lormevio.stock.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SplashIntroTest {

    @Test
    public void splashOpensTheMainScreenAfterItsDelay() {
        PreferenceUtil.putString("INTRO_VERSION", "1");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Nothing is started at 2000 ms, and the main screen starts by 2300 ms, so the delay lies
        // between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(start).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(StockMainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void splashLeftBeforeItsDelayOpensNoMainScreen() {
        PreferenceUtil.putString("INTRO_VERSION", "1");
        // The splash is destroyed before its delay runs out; even after 3000 ms nothing may start,
        // so the pending start must go away with the screen.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().pause().stop().destroy().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void savedSplashThatCannotBeReadFallsBackToTheBundledOneAndTapOpensTheSavedLink() {
        PreferenceUtil.putString("INTRO_VERSION", "1");
        // The saved image path does not exist, so the splash must show the bundled
        // R.drawable.splash and reset SP_START_BG to an empty string.
        PreferenceUtil.put("SP_START_BG", "/no/such/splash.png");
        PreferenceUtil.put("SP_START_URI", "https://portal.example/promo/a.html");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ImageView splash = start.findViewById(R.id.sp_bg);
        assertEquals(R.drawable.splash, shadowOf(splash.getDrawable()).getCreatedFromResId());
        assertEquals("", PreferenceUtil.getString("SP_START_BG"));

        // The tap opens WebActivity with the saved link and COME_FROM set to StartActivity;
        // WebAndSplashUpdateTest checks that back from such a page goes to the main screen.
        splash.performClick();
        Intent web = shadowOf(start).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://portal.example/promo/a.html", web.getStringExtra("WEBPAGE_URL"));
        assertEquals("StartActivity", web.getStringExtra("COME_FROM"));
        // the timer is cancelled: no main screen on top of the page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void firstStartShowsTheIntroWithoutLeavingTheSplashBehind() {
        // No INTRO_VERSION is written here, so setup alone must start IntroActivity and finish the
        // splash.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(IntroActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void introPlaysItsGifPagesAndBeginOnTheLastPageOpensTheMainScreenForGood() throws Exception {
        final IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The page images load asynchronously, so the test waits until the first one holds a
        // GifDrawable.
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ImageView first = intro.findViewById(R.id.intro_img);
                return first.getDrawable() instanceof GifDrawable;
            }
        });
        View begin = intro.findViewById(R.id.intro_begin);
        assertEquals(View.GONE, begin.getVisibility());
        ViewPager pager = intro.findViewById(R.id.intro_view_pager);
        // Index 2 is the last page; idling 300 ms lets the page change run before visibility is
        // checked.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, begin.getVisibility());
        assertEquals(View.GONE, intro.findViewById(R.id.tv_skip).getVisibility());

        // Begin must store INTRO_VERSION as "1" before finishing, which makes later splashes skip
        // the intro.
        begin.performClick();
        assertEquals(StockMainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", PreferenceUtil.getString("INTRO_VERSION"));
        assertTrue(intro.isFinishing());
    }
}
