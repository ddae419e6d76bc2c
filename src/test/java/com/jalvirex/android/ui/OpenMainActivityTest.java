/*
 * Holds the helpers that the message tests share, plus tests of OpenMainActivity itself. open sets
 * storage and the start URL, page finds the web view in the first pager fragment, nextStarted
 * skips permission-request intents, waitFor pumps the main looper while background work finishes,
 * and lastToPage parses the last callMessage URL. Messages from the page enter through the web
 * view's callMessage, and answers come back as loaded javascript URLs.
 */
package com.jalvirex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.view.MyWebView;
import com.jalvirex.android.widget.BaseViewPager;
import com.jalvirex.mobile.account.R;
import com.lormevio.stock.config.UrlConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenMainActivityTest {

    /** Opens the screen the way JsInterface.openJalvirexAccount does. */
    public static ActivityController<OpenMainActivity> open() {
        // Storage is marked mounted on every open because some tests mark it removed later; the
        // url extra is the page that is loaded first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage
        Intent intent = new Intent().putExtra("url", UrlConfig.h5IndexHttps);
        ActivityController<OpenMainActivity> controller =
                Robolectric.buildActivity(OpenMainActivity.class, intent).setup();
        // Idles once so that work posted during setup, such as the first page load and the welcome
        // dialog, has run before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The page's web view, whose external.callMessage is what the page calls. */
    public static MyWebView page(OpenMainActivity activity) {
        BaseViewPager pager = (BaseViewPager) activity.findViewById(R.id.viewpager);
        // getItem(0) is the web fragment holding the page; the cast expects the pager's adapter to
        // be OpenMainActivity.FragmentAdapter.
        OpenWebFragment fragment = (OpenWebFragment) ((OpenMainActivity.FragmentAdapter) pager.getAdapter()).getItem(0);
        return fragment.getWebView();
    }

    /** The next screen the activity started, past the system's permission requests. */
    public static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Permission requests are recorded as started activities with this action; skipping them
        // lets callers see the real screen, or null when none was started.
        while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    /** Runs the main looper until the condition holds (work on other threads included), 20 s at most. */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The deadline is 20000 ms ahead. Each round idles the looper, checks the condition and
        // sleeps 50 ms so background threads can progress; a false condition after the deadline
        // fails with timed out.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** The last message handed to the page's callMessage function. */
    public static JSONObject lastToPage(MyWebView page) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(page).getLastLoadedUrl();
        // Worked example: from javascript:callMessage({"funcNo":50107,"a":"b"}) the prefix and the
        // final closing parenthesis are cut off, which leaves the JSON object to parse.
        assertTrue(url, url.startsWith("javascript:callMessage("));
        return new JSONObject(url.substring("javascript:callMessage(".length(), url.length() - 1));
    }

    @Test
    public void showsThePageWithWelcomeAndLeavesOnSecondBack() throws Exception {
        OpenMainActivity activity = open().get();
        // Opening registers the activity with ModuleManager under its class name and leaves
        // FUNC_FLAG at FUNC_OPEN.
        assertSame(activity, ModuleManager.getInstance().getModule(OpenMainActivity.class.getName()));
        assertEquals(OpenMainActivity.FUNC_OPEN, OpenMainActivity.FUNC_FLAG);
        MyWebView page = page(activity);
        assertEquals(UrlConfig.h5IndexHttps, shadowOf(page).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // 60016 from the page closes the welcome dialog
        page.callMessage("{\"funcNo\":\"60016\",\"moduleName\":\"open\"}");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // sendMessageH5 reaches the page as a callMessage javascript URL whose JSON holds the
        // funcNo together with the content's own fields.
        activity.sendMessageH5(new AppMessage(50107, new JSONObject().put("a", "b")));
        JSONObject toPage = lastToPage(page);
        assertEquals(50107, toPage.getInt("funcNo"));
        assertEquals("b", toPage.getString("a"));

        // The first back press keeps the screen open; the second one finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownNumberIsRefused() throws Exception {
        MyWebView page = page(open().get());
        JSONObject reply = new JSONObject(page.callMessage("{\"funcNo\":\"69999\"}"));
        // A funcNo that has no handler is answered with error_no -100.
        assertEquals(-100, reply.getInt("error_no"));
    }
}
