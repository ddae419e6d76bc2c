/*
 * Keeps one shared helper that reads screen width and height in pixels from the application
 * context's display metrics. The metrics are fetched on first use and then cached.
 */
package com.jalvirex.fxc.mobile.account.tools;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 用于管理当前显示设备
 */
public class DisplayHelper {
    protected static DisplayHelper sInstance;

    private Context conext;

    private DisplayMetrics displayMetrics = null;

    public DisplayHelper(Context conext) {
        this.conext = conext;
        // Every construction replaces the shared instance, so a direct new also changes what
        // getInstance returns.
        sInstance = this;
    }

    public static DisplayHelper getInstance(Context context) {
        // Only the first context is kept; contexts passed in later calls are ignored.
        if (sInstance == null) {
            sInstance = new DisplayHelper(context);
            return sInstance;
        }
        return sInstance;
    }

    public int getHeightPixels() {
        if (this.displayMetrics == null)
            setDisplayMetrics(this.conext.getApplicationContext().getResources().getDisplayMetrics());
        return this.displayMetrics.heightPixels;
    }

    public void setDisplayMetrics(DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
    }

    public int getWidthPixels() {
        if (this.displayMetrics == null)
            setDisplayMetrics(this.conext.getApplicationContext().getResources().getDisplayMetrics());
        return this.displayMetrics.widthPixels;
    }
}
