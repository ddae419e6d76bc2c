/*
 * Reads screen size in pixels and converts dp to pixels from the resources' display metrics.
 */
package com.jalvirex.android.app_engine.utils;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float dpToPx(Context context, float dp) {
        // Unlike CommonUtil.dip2px this keeps the fraction, e.g. 3dp at density 1.5 gives 4.5.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
