/* Stand-in for the web-container framework's util.PreferencesUtil (not served). */
package com.android.thinkive.framework.util;

import android.content.Context;

public class PreferencesUtil {
    static final String NAME = "thinkive_preferences";

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }
}
