/*
 * Logs at DEBUG with a null tag, which logger.Logger replaces with its configured tag. log lets a
 * caller choose both the priority and the tag.
 */
package com.lormevio.stock.log;

import android.util.Log;

/**
 * Log calls of the screens; they go through the app logger (logger.Logger) and its settings.
 */
public class LogUtil {

    public static void debug(String message) {
        log(Log.DEBUG, null, message);
    }

    public static void log(int priority, String tag, String message) {
        com.lormevio.stock.logger.Logger.log(priority, tag, message, null);
    }
}
