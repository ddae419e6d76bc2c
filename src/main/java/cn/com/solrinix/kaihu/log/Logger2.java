/*
 * Thin wrappers that write info and debug messages to android.util.Log under the caller's tag.
 */
package cn.com.solrinix.kaihu.log;

import android.util.Log;

/**
 * The capture module's log.
 */
public class Logger2 {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
