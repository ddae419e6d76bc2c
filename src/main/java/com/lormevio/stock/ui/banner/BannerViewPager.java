/*
 * ViewPager that ignores touch, so pages move only from code, until setScrollEnabled(true) is
 * called.
 */
package com.lormevio.stock.ui.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * 轮播ViewPager
 */
class BannerViewPager extends ViewPager {

    private boolean isTouchEnable = false;

    public BannerViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While touch is disabled, the short-circuit skips the superclass entirely, so swipes are
        // neither handled nor intercepted.
        return isTouchEnable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isTouchEnable && super.onInterceptTouchEvent(ev);
    }

    public void setScrollEnabled(boolean enable) {
        isTouchEnable = enable;
    }
}
