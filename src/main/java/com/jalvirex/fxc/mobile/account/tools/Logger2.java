/*
 * Thin wrappers over android.util.Log: the d, log and debug variants write at debug level, and the
 * i and info variants at info level.
 */
package com.jalvirex.fxc.mobile.account.tools;

import android.util.Log;

/**
 * Log lines of the account-opening screens, under the tag "fxc" unless one is given.
 */
public class Logger2 {
    private static final String TAG = "fxc";

    public static void log(String msg) {
        // String.valueOf turns a null message into the text null, so every wrapper hands Log a
        // non-null string.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
