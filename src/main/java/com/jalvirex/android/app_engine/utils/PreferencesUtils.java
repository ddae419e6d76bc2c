/*
 * Reads and writes int and string values in one private SharedPreferences file named app_engine.
 */
package com.jalvirex.android.app_engine.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用引擎的 SharedPreferences
 */
public class PreferencesUtils {

    private static final String PREFERENCE_NAME = "app_engine";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key) {
        // The one-argument form returns -1 when the key is unset, so an unset value differs from a
        // stored 0.
        return getInt(context, key, -1);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return get(context).getInt(key, defaultValue);
    }

    /**
     * apply updates memory at once and writes to disk later, so reads in this process see the new
     * value immediately.
     */
    public static void putInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return get(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }
}
