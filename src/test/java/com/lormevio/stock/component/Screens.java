/*
 * Shares waiting helpers among the component tests. All of them go through await, which idles the
 * main looper, checks a condition, and sleeps 20 ms between tries for up to 20 s. awaitStarted,
 * awaitToast and logIn build on it; logIn counts as done once the password screen starts
 * StockMainActivity.
 */
package com.lormevio.stock.component;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lormevio.stock.R;
import com.lormevio.stock.component.activity.StockMainActivity;
import com.lormevio.stock.component.activity.login.LoginWithPwdActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** What the component tests share: waiting for replies the main looper delivers, and reading what a screen started. */
final class Screens {

    /**
     * Holds only static helpers, so no instance is ever made.
     */
    private Screens() {
    }

    /** Runs the main looper until the condition holds (network replies come on other threads). */
    static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is 20000 ms from now. The condition is checked before the deadline, so it
        // gets one last try after the limit passes. On timeout the latest toast text is put in the
        // error to show what the app reported.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs the tasks posted to the main looper, including replies that network threads
            // post back, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(20);
        }
    }

    /**
     * Waits until the screen starts an activity of the expected class. Robolectric keeps one list of
     * started activities for the whole app, where starts from work that earlier tests left running
     * can land too; those are passed over.
     */
    static Intent awaitStarted(final Activity activity, final Class<?> expected) throws Exception {
        // A one-element array because the anonymous Callable can only capture final locals but has
        // to hand the Intent back out.
        final Intent[] started = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                // Drains the queue: implicit intents (no component) and starts of other classes
                // are consumed and lost to later getNextStartedActivity calls.
                while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && expected.getName().equals(next.getComponent().getClassName())) {
                        started[0] = next;
                        return true;
                    }
                }
                return false;
            }
        });
        // This is never null here, because await returns only after the callable has set it.
        return started[0];
    }

    /** Waits until a toast with this text shows. */
    static void awaitToast(final String text) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** Logs in, through the password screen, as a user the backend stand-in knows. */
    static void logIn(String phone, String password) throws Exception {
        // PARAM_PHONE fills in the phone number, so only the password is typed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginWithPwdActivity.class)
                .putExtra("PARAM_PHONE", phone);
        LoginWithPwdActivity screen = Robolectric.buildActivity(LoginWithPwdActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_login_pwd)).setText(password);
        screen.findViewById(R.id.tv_login_sure).performClick();
        // Waiting for the main screen to start is the sign of success; a refused login ends in
        // await's timeout with the last toast.
        awaitStarted(screen, StockMainActivity.class);
    }
}
