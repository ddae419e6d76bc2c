/*
 * Null-safe emptiness checks; isEmpty treats a whitespace-only string such as " " as non-empty,
 * while isBlank treats it as blank.
 */
package com.jalvirex.android.app_engine.utils;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * null、空串或只有空白时为 true
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
