/*
 * Static wrappers over android.util.Log that pass the message through String.valueOf, so a null
 * message logs as the text null rather than failing.
 */
package com.jalvirex.adf.log;

import android.util.Log;

/**
 * 日志
 */
public class Logger {

    private static final String TAG = "adf";

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    /**
     * Overloads taking a class use its simple name as the tag instead of the shared one.
     */
    public static void info(Class<?> cls, String msg) {
        Log.i(cls.getSimpleName(), String.valueOf(msg));
    }

    public static void info(Class<?> cls, String msg, Throwable tr) {
        Log.i(cls.getSimpleName(), String.valueOf(msg), tr);
    }

    public static void e(Class<?> cls, String msg, Throwable tr) {
        Log.e(cls.getSimpleName(), String.valueOf(msg), tr);
    }
}
