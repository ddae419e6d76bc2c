/*
 * Reports how the device is online, as one of three strings that callers compare as text. A
 * missing or not-yet-connected active network gives "none", and any connected type other than
 * Wi-Fi counts as "gprs".
 */
package com.jalvirex.mobile.account.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
    /** "wifi", "gprs" (a mobile network) or "none", after the active network. */
    public static String isWifiOrGprs(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "gprs";
    }
}
