/*
 * Robolectric test that places two Tab fragments in a ViewPager through CommonFragmentPagerAdapter
 * and counts each one's loadData calls. The counts are read after the main looper idles: first
 * with page 0 shown, then after switching to page 1, back to 0 and to 1 again. Together they pin
 * down that a tab loads on its first showing only, and not when the pager merely builds it beside
 * the current page.
 */
package com.lormevio.stock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.lormevio.stock.app.StockApplication;
import com.lormevio.stock.base.CommonFragmentPagerAdapter;
import com.lormevio.stock.base.LazeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * A tab loads its data once, when its page is first shown, not when the pager builds it ahead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StockApplication.class)
public class LazyTabsTest {

    /**
     * Minimal LazeFragment whose only behaviour is to count loadData calls; it uses an existing
     * layout resource so the fragment has a view to inflate.
     */
    public static class Tab extends LazeFragment {
        int loads;

        @Override
        protected int getLayoutId() {
            return R.layout.progress_dialog_content;
        }

        @Override
        public void loadData() {
            loads++;
        }
    }

    @Test
    public void eachTabLoadsOnceWhenFirstShown() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setId(android.view.View.generateViewId());
        activity.setContentView(pager);
        Tab first = new Tab();
        Tab second = new Tab();
        pager.setAdapter(new CommonFragmentPagerAdapter(activity.getSupportFragmentManager(),
                Arrays.<Fragment>asList(first, second)));
        // The pager attaches its fragments and lays out through the main looper, so it must idle
        // before any count means anything.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, first.loads);
        assertEquals(0, second.loads);

        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Two switches run without idling between them, and tab 1 then shows a second time;
        // neither may load again, so both counts must still be one afterwards.
        pager.setCurrentItem(0, false);
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, first.loads);
        assertEquals(1, second.loads);
    }
}
