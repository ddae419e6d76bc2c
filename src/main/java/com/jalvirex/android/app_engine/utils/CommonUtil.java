/*
 * Converts dp to whole pixels, rounding half up: 3dp at density 1.5 gives 5.
 */
package com.jalvirex.android.app_engine.utils;

import android.content.Context;

/**
 * 通用工具
 */
public class CommonUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
