/*
 * Robolectric test of SimpleBanner with three string items, shown as TextViews through a
 * BannerViewFactory. After setData and an idle looper, the banner's first child is read as its
 * ViewPager. Its adapter holds one extra page at each end (3 + 2 = 5) and starts on page 1, the
 * first real item. Taps are collected through the click listener, and three seconds of looper time
 * must move the banner on by one page with no input.
 */
package com.lormevio.stock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lormevio.stock.ui.banner.BannerClickListener;
import com.lormevio.stock.ui.banner.BannerViewFactory;
import com.lormevio.stock.ui.banner.SimpleBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The banner shows its items with a wrap-round page at each end; a tap reports the item's own
 * index, and the banner turns on by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleBannerTest {

    @Test
    public void tapsReportItemIndexAndPagesTurnRound() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleBanner banner = new SimpleBanner(activity);
        activity.setContentView(banner);
        final List<Integer> taps = new ArrayList<>();
        banner.setViewFactory(new BannerViewFactory<String>() {
            @Override
            public View createView(Context context) {
                return new TextView(context);
            }

            @Override
            public void bindView(Context context, String s, View view) {
                ((TextView) view).setText(s);
            }
        }).setIndicatorColor(0xff777777).setIndicatorSelectedColor(0xffcccccc)
                .setOnBannerClickListener(new BannerClickListener() {
                    @Override
                    public void onBannerClick(int position) {
                        taps.add(position);
                    }
                });
        banner.setData(Arrays.asList("a", "b", "c"));
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // A tap on "a" (pager page 1) reports 0 and a tap on "b" (page 2) reports 1, so the
        // listener receives the item index, not the pager position.
        pageWithText(pager, "a").performClick();
        pageWithText(pager, "b").performClick();
        assertEquals(Arrays.asList(0, 1), taps);

        // Three seconds of looper time must turn the banner exactly once, from page 1 to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, pager.getCurrentItem());
    }

    /**
     * Looks only at pages the pager has already created, and fails the test when none shows the
     * text.
     */
    private static View pageWithText(ViewPager pager, String text) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof TextView && text.equals(((TextView) page).getText().toString())) {
                return page;
            }
        }
        throw new AssertionError("no page " + text);
    }
}
