/*
 * Counts down on a TextView using one Runnable posted to a main-looper Handler. start() resets
 * remaining to maxTime, disables the view and schedules tick. Each tick subtracts interval and
 * either shows the new value and reschedules itself or calls finish(). cancel() drops the pending
 * tick and restores the idle state, and finish() is cancel() plus the listener. Instances come
 * only from Builder, which fills the final fields once.
 */
package com.lormevio.stock.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.TextView;

/**
 * Turns a TextView into a resend button: start() disables it and shows the counting text with
 * the seconds left, once per interval, until maxTime has passed; then it shows the idle text,
 * is enabled again and the finish listener runs.
 */
public class CountDownButton {

    private final Activity activity;
    private final TextView textView;
    private final int interval;
    private final int maxTime;
    private final int countingTextRes;
    private final String idleText;
    private final OnCountDownFinishListener finishListener;
    /**
     * Bound to the main looper, so every tick and text change runs on the UI thread, whichever
     * thread called start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Seconds still to show; only start and tick change it.
     */
    private int remaining;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Example: maxTime 12 with interval 5 shows 12, then 7 after five seconds, then 2. The
            // third tick reaches -3, so finish runs after 15 seconds.
            remaining -= interval;
            if (remaining <= 0) {
                finish();
            } else {
                showRemaining();
                // Reposts itself, so the count continues until remaining reaches 0 or cancel
                // removes it.
                handler.postDelayed(this, interval * 1000L);
            }
        }
    };

    private CountDownButton(Builder builder) {
        activity = builder.activity;
        textView = builder.textView;
        // An interval of 0 or less becomes 1, because 0 would leave remaining unchanged and repost
        // with no delay forever.
        interval = builder.interval > 0 ? builder.interval : 1;
        maxTime = builder.maxTime;
        countingTextRes = builder.countingTextRes;
        idleText = builder.idleText;
        finishListener = builder.finishListener;
    }

    public void start() {
        // Drops any tick still pending, so a second start restarts the count instead of running
        // two counts at double speed.
        handler.removeCallbacks(tick);
        remaining = maxTime;
        textView.setEnabled(false);
        showRemaining();
        handler.postDelayed(tick, interval * 1000L);
    }

    public void cancel() {
        handler.removeCallbacks(tick);
        textView.setEnabled(true);
        textView.setText(idleText);
    }

    private void showRemaining() {
        // countingTextRes must be a format string that takes one integer, the seconds left.
        textView.setText(activity.getString(countingTextRes, remaining));
    }

    private void finish() {
        // Runs before the listener, so the listener sees the view already enabled and showing
        // idleText, and it may call start again.
        cancel();
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    public interface OnCountDownFinishListener {
        void onFinish();
    }

    public static class Builder {
        private final Activity activity;
        private final TextView textView;
        /**
         * Defaults give one-second steps over sixty seconds.
         */
        private int interval = 1;
        private int maxTime = 60;
        private int countingTextRes;
        private String idleText;
        private OnCountDownFinishListener finishListener;

        public Builder(Activity activity, TextView textView) {
            this.activity = activity;
            this.textView = textView;
        }

        /**
         * Seconds between two updates.
         */
        public Builder setInterval(int interval) {
            this.interval = interval;
            return this;
        }

        /**
         * Seconds the count lasts.
         */
        public Builder setMaxTime(int maxTime) {
            this.maxTime = maxTime;
            return this;
        }

        /**
         * A format string that takes the seconds left.
         */
        public Builder setCountingTextRes(@StringRes int countingTextRes) {
            this.countingTextRes = countingTextRes;
            return this;
        }

        public Builder setIdleText(String idleText) {
            this.idleText = idleText;
            return this;
        }

        public Builder setOnFinishListener(OnCountDownFinishListener finishListener) {
            this.finishListener = finishListener;
            return this;
        }

        public CountDownButton build() {
            return new CountDownButton(this);
        }
    }
}
