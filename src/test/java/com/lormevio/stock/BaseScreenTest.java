/*
 * Builds a minimal BaseActivity subclass to exercise what the base class gives every screen:
 * checkNetwork, the loading dialog, and the list of open screens that finishAllExceptLogin closes.
 * Screen only widens protected methods for the test.
 */
package com.lormevio.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.lormevio.stock.app.StockApplication;
import com.lormevio.stock.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What every screen gets from BaseActivity: the offline check that tells the user, and the
 * loading dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StockApplication.class)
public class BaseScreenTest {

    /**
     * getLayoutId must name a real layout; what the layout contains is not checked here.
     */
    public static class Screen extends BaseActivity {
        @Override
        protected int getLayoutId() {
            return R.layout.progress_dialog_content;
        }

        boolean online() {
            return checkNetwork();
        }

        void loading(boolean show) {
            if (show) {
                showLoading();
            } else {
                hideLoading();
            }
        }
    }

    @Test
    public void offlineIsToldAndLoadingShows() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // Robolectric starts with an active network, so the check passes before the shadow clears
        // it.
        assertTrue(screen.online());

        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, checkNetwork returns false and raises the not-connected
        // toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(screen.online());
        assertEquals(screen.getString(R.string.stock_network_not_connected), ShadowToast.getTextOfLatestToast());

        screen.loading(true);
        // showLoading and hideLoading act on one dialog, so the latest dialog is the one whose
        // showing state flips.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        screen.loading(false);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aDestroyedScreenLeavesTheStack() {
        Screen closed = Robolectric.buildActivity(Screen.class).setup().destroy().get();
        Screen open = Robolectric.buildActivity(Screen.class).setup().get();
        // The destroyed screen must have left the stack when it was destroyed. Had it stayed,
        // finishAllExceptLogin would have called finish on it and isFinishing would be true.
        BaseActivity.finishAllExceptLogin();
        assertTrue(open.isFinishing());
        assertFalse(closed.isFinishing());
    }
}
