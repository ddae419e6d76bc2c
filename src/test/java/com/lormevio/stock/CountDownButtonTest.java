/*
 * Drives CountDownButton on Robolectric's paused main looper, moving the clock a set number of
 * seconds with idleFor. The builder ties the button to the interval, the maximum time, the
 * counting and idle texts and the finish listener. start, cancel and a second start then run in
 * that order on the same instance.
 */
package com.lormevio.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.lormevio.stock.common.CountDownButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The SMS resend button counts down each second, then is enabled again with its idle text.
 */
@RunWith(RobolectricTestRunner.class)
public class CountDownButtonTest {

    @Test
    public void countsDownThenFinishesOnceAndCanRestart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView button = new TextView(activity);
        // A one-element array lets the anonymous listener count finishes through a final local.
        final int[] finished = {0};
        CountDownButton countDown = new CountDownButton.Builder(activity, button)
                .setInterval(1)
                .setMaxTime(60)
                .setCountingTextRes(R.string.counting_down_text)
                .setIdleText("重新发送")
                .setOnFinishListener(new CountDownButton.OnCountDownFinishListener() {
                    @Override
                    public void onFinish() {
                        finished[0]++;
                    }
                }).build();
        countDown.start();
        assertFalse(button.isEnabled());
        // start shows the maximum time at once, formatted through the counting string resource,
        // before any tick.
        assertEquals("60秒后重发", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重发", button.getText().toString());
        // Together with the first second this makes the full 60, so the countdown has just ended:
        // the button is enabled again with the idle text and the listener has run once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(button.isEnabled());
        assertEquals("重新发送", button.getText().toString());
        assertEquals(1, finished[0]);

        countDown.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // cancel after 10 seconds must stop further ticks without calling the listener, so idling
        // past the full time leaves the count at 1 and the idle text in place.
        countDown.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新发送", button.getText().toString());
        assertEquals(1, finished[0]);
    }
}
