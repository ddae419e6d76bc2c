/*
 * Forwards a message at DEBUG with a null tag, so logger.Logger applies its configured tag and
 * switches.
 */
package com.lormevio.stock.logging;

import android.util.Log;

/**
 * Log calls of the network layer; they go through the app logger (logger.Logger) and its settings.
 */
public class LogUtil {

    public static void debug(String message) {
        com.lormevio.stock.logger.Logger.log(Log.DEBUG, null, message, null);
    }
}
