/*
 * Shows a Toast with the given text for the short duration; call it from a thread with a Looper,
 * normally the main thread.
 */
package com.peltaren.module.open.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * 显示Toast提示
     * @param context
     * @param info
     */
    public static void showToast(Context context ,String info){
        Toast.makeText(context,info,Toast.LENGTH_SHORT).show();
    }
}
