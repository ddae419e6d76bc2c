/*
 * Stand-in for the AMap location SDK's location manager (com.amap.api.location.f in the
 * obfuscated SDK). The SDK is a location device and is not served: here the fix is whatever a
 * run or a test gives to setFix; each listener that asked for updates gets it, and a listener
 * that asks later gets the last one.
 */
package com.amap.api.location;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

public class f {
    private static final f INSTANCE = new f();
    private static volatile AMapLocation fix;

    private final CopyOnWriteArrayList<e> listeners = new CopyOnWriteArrayList<>();

    public static f a(Context context) {
        return INSTANCE;
    }

    /** Asks for updates from provider every minTime ms / minDistance m (the stand-in ignores both). */
    public void a(String provider, long minTime, float minDistance, e listener) {
        listeners.add(listener);
        if (fix != null) {
            listener.onLocationChanged(fix);
        }
    }

    /** Turns GPS use on or off (the stand-in has one source only). */
    public void a(boolean gpsEnabled) {
    }

    /** Sets the device's fix and hands it to every listener. */
    public static void setFix(AMapLocation location) {
        fix = location;
        for (e listener : INSTANCE.listeners) {
            listener.onLocationChanged(location);
        }
    }
}
