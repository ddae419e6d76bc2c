/* Stand-in for the web-container framework's util.Log (not served): debug logging. */
package com.android.thinkive.framework.util;

public class Log {
    private static final String TAG = "thinkive";

    public static void d(String message) {
        android.util.Log.d(TAG, String.valueOf(message));
    }

    public static void d(String message, Throwable error) {
        android.util.Log.d(TAG, String.valueOf(message), error);
    }
}
