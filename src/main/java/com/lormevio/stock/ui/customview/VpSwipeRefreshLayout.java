/*
 * Decides for each gesture whether the pull-to-refresh parent may take over the touches. The first
 * move that goes sideways past the touch slop marks the gesture as the pager's. From then until
 * the gesture ends, interception is refused. Every other case is left to SwipeRefreshLayout.
 */
package com.lormevio.stock.ui.customview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A pull-to-refresh layout around a ViewPager: a sideways drag is left to the pager, only a
 * downward one refreshes.
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

    private final int touchSlop;
    private float startX;
    private float startY;
    /**
     * True from the first sideways move until the next down, or until an action that the default
     * branch handles.
     */
    private boolean pagerDragging;

    public VpSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                // Every gesture starts undecided. The down event still reaches super, so its own
                // drag tracking starts too.
                pagerDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pagerDragging) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - startX);
                float dy = Math.abs(ev.getY() - startY);
                // With a touch slop of 16 px, dx 20 and dy 5 make a pager drag; dx 10 and dy 30
                // are left to super.
                if (dx > touchSlop && dx > dy) {
                    pagerDragging = true;
                    return false;
                }
                break;
            default:
                // Any other action, such as up or cancel, clears the flag.
                pagerDragging = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
