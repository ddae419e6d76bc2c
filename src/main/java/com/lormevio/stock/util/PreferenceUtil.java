/*
 * Wraps one private SharedPreferences file. Every write goes through its own editor with apply(),
 * so the new value can be read at once while the disk write happens in the background.
 */
package com.lormevio.stock.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lormevio.stock.app.StockApplication;

import java.util.List;

/**
 * The app's one settings store. Strings are kept as they are, so put/get and putString/getString
 * (and getPreferences() edits) read and write the same values; other objects are kept as JSON.
 */
public class PreferenceUtil {

    private static final String FILE_NAME = "stock_preferences";

    public static SharedPreferences getPreferences() {
        return StockApplication.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // A missing key reads as an empty string, not as null.
        return getString(key, "");
    }

    public static String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static String get(String key) {
        return getString(key);
    }

    public static void put(String key, Object value) {
        putObject(key, value);
    }

    public static void putObject(String key, Object value) {
        // A String is stored as it is, not as a quoted JSON string. Anything else, for example a
        // List, is stored as its Gson JSON text, which get(key, itemClass) can read back.
        putString(key, value == null || value instanceof String ? (String) value : new Gson().toJson(value));
    }

    /**
     * Reads a list kept by put; null when nothing or no list is kept.
     */
    public static <T> List<T> get(String key, Class<T> itemClass) {
        String json = getString(key);
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            // TypeToken.getParameterized builds List<itemClass> at run time, so Gson creates items
            // of that class rather than generic maps.
            return new Gson().fromJson(json, TypeToken.getParameterized(List.class, itemClass).getType());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
