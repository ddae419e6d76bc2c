/*
 * Gives each install a stable device id, kept in the "yystat" shared preferences.
 */
package com.belnorex.yystat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class YYUtil {

    /**
     * Name of the shared preferences file that holds the device id.
     */
    static final String PREFS = "yystat";

    /**
     * This install's device id: made once, then kept in the app's settings.
     */
    public static synchronized String getSavedDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String deviceId = preferences.getString("deviceId", null);
        if (deviceId == null) {
            // A random UUID with the dashes removed, which leaves 32 hex characters.
            deviceId = UUID.randomUUID().toString().replace("-", "");
            // apply updates the in-memory preferences at once and writes the file later. With the
            // method synchronized, two callers in this process never make two ids.
            preferences.edit().putString("deviceId", deviceId).apply();
        }
        return deviceId;
    }
}
