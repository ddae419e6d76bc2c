/*
 * Every helper ends in log(), which drops the message while logging is off, prefixes the thread
 * name when thread info is on, appends the Throwable's stack trace and writes at the given
 * priority. Settings is one static object. init only renames the tag and returns that object for
 * chained setters, so every change made through it applies to all later logging from every helper.
 */
package com.lormevio.stock.logger;

import android.util.Log;

/**
 * The app's logger over android.util.Log. init() names the tag and returns the settings, which
 * also decide whether the other log helpers (log.Logger, log.LogUtil, logging.LogUtil) write.
 */
public class Logger {

    private static final Settings settings = new Settings();

    public static Settings init(String tag) {
        settings.tag = tag;
        return settings;
    }

    public static void debug(String message) {
        log(Log.DEBUG, settings.tag, message, null);
    }

    /**
     * A null tag falls back to settings.tag; this is how the other helpers' messages receive the
     * app tag.
     */
    public static void log(int priority, String tag, String message, Throwable error) {
        if (!settings.logEnabled) {
            return;
        }
        if (settings.showThreadInfo) {
            message = "[" + Thread.currentThread().getName() + "] " + message;
        }
        if (error != null) {
            message = message + '\n' + Log.getStackTraceString(error);
        }
        Log.println(priority, tag == null ? settings.tag : tag, message);
    }

    public static class Settings {
        /**
         * These defaults hold until init or the setters change them: tag "Stock", logging on and
         * thread names shown.
         */
        private String tag = "Stock";
        private boolean logEnabled = true;
        private boolean showThreadInfo = true;
        private int methodCount = 2;

        public Settings setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public Settings hideThreadInfo() {
            showThreadInfo = false;
            return this;
        }

        public Settings setMethodCount(int methodCount) {
            this.methodCount = methodCount;
            return this;
        }
    }
}
