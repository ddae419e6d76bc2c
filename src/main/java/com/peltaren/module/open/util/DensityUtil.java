/*
 * Converts dp to whole pixels for the given context's display.
 */
package com.peltaren.module.open.util;

import android.content.Context;

public class DensityUtil {
    /**
     * dp to pixels on this screen, rounded
     */
    public static int dip2px(Context context, float dpValue) {
        // Example: 7 dp at density 1.5 is 10.5, and adding 0.5 before the cast gives 11.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
