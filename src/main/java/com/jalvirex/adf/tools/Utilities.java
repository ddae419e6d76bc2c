/*
 * Static helpers for blank-string checks and looking up a resource id by name.
 */
package com.jalvirex.adf.tools;

import android.content.Context;

/**
 * 工具方法
 */
public class Utilities {

    /**
     * null、空串或只有空白时为 true
     */
    public static boolean isEmptyAsString(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 按类型和名字查找应用的资源 id，找不到时为 0
     */
    public static int getResourceID(Context context, String type, String name) {
        // Name and type are passed separately, e.g. type raw with name engine_config.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
