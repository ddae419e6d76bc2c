/*
 * Stand-in for the Slidr swipe-back library (com.r0adkll.slidr), which is not served: attach()
 * puts the screen's content in a panel that follows a drag from the left edge and finishes the
 * activity when the drag passes the distance or speed threshold; otherwise the content slides back.
 */
package com.r0adkll.slidr;

import android.app.Activity;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.r0adkll.slidr.model.SlidrConfig;

public class Slidr {

    public static void attach(Activity activity, SlidrConfig config) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeViewAt(0);
        SlidrPanel panel = new SlidrPanel(activity, content, config);
        decor.addView(panel, 0);
    }

    private static class SlidrPanel extends FrameLayout {
        private final Activity activity;
        private final View content;
        private final SlidrConfig config;
        private final ViewDragHelper dragHelper;

        SlidrPanel(Activity activity, View content, SlidrConfig config) {
            super(activity);
            this.activity = activity;
            this.content = content;
            this.config = config;
            addView(content);
            dragHelper = ViewDragHelper.create(this, new DragCallback());
        }

        private boolean startsAtEdge(MotionEvent event) {
            return !config.isEdgeOnly() || event.getX() <= config.getEdgeSize();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !startsAtEdge(event)) {
                return false;
            }
            return dragHelper.shouldInterceptTouchEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !startsAtEdge(event)) {
                return false;
            }
            dragHelper.processTouchEvent(event);
            return true;
        }

        @Override
        public void computeScroll() {
            if (dragHelper.continueSettling(true)) {
                postInvalidateOnAnimation();
            }
        }

        private class DragCallback extends ViewDragHelper.Callback {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == content;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(0, Math.min(left, getWidth()));
            }

            @Override
            public void onViewReleased(View child, float xVelocity, float yVelocity) {
                boolean close = child.getLeft() > getWidth() * config.getDistanceThreshold()
                        || xVelocity > config.getVelocityThreshold();
                dragHelper.settleCapturedViewAt(close ? getWidth() : 0, 0);
                invalidate();
            }

            @Override
            public void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
                if (left >= getWidth() && getWidth() > 0) {
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                }
            }
        }
    }
}
