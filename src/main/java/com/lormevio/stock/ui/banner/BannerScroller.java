/*
 * Scroller whose scrolls always last the configured duration, 1000 ms by default.
 */
package com.lormevio.stock.ui.banner;

import android.content.Context;
import android.widget.Scroller;

class BannerScroller extends Scroller {

    public int duration = 1000;

    public BannerScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration is ignored in favour of the field.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    /**
     * 设置滚动时间
     */
    public void setDuration(int duration) {
        // Non-positive values are ignored and the previous duration stays.
        if (duration > 0) {
            this.duration = duration;
        }
    }
}
