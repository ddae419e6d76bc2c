/*
 * Static front used by util classes. It forwards to logger.Logger with a null tag, so the
 * configured tag and switches apply.
 */
package com.lormevio.stock.log;

import android.util.Log;

/**
 * Log calls of the util classes; they go through the app logger (logger.Logger) and its settings.
 */
public class Logger {

    public static void log(String message) {
        com.lormevio.stock.logger.Logger.log(Log.DEBUG, null, message, null);
    }

    /**
     * A Throwable as the last argument is logged with its stack; the rest fill the format.
     */
    public static void logError(String format, Object... args) {
        Throwable error = null;
        if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
            error = (Throwable) args[args.length - 1];
        }
        // logError("load %s failed", url, e) formats with both args and logs e's stack.
        // logError("failed: 100%", e) passes only the Throwable, so format is logged as is and its
        // % is never parsed.
        String message = args.length > (error == null ? 0 : 1) ? String.format(format, args) : format;
        com.lormevio.stock.logger.Logger.log(Log.ERROR, null, message, error);
    }
}
