// Stand-in for the location SDK's client (a device; obfuscated names as the app's build calls them).
// The device's fix is a setting: a test sets d_2.fix, a run gives -Dlocation.fix=latitude,longitude.
// Without one the device has no fix and no listener is called. a() starts: the fix goes to every
// registered listener on the main thread, once (scan span 0).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class d_2 {
    public static BDLocation fix;
    private final List<b_2> listeners = new ArrayList<>();

    public d_2(Context context) { }

    /** registers a listener */
    public void a(b_2 listener) { listeners.add(listener); }

    /** unregisters a listener */
    public void b(b_2 listener) { listeners.remove(listener); }

    /** sets the options */
    public void a(LocationClientOption option) { }

    /** starts locating */
    public void a() {
        final BDLocation location = currentFix();
        if (location == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (b_2 listener : new ArrayList<>(listeners)) {
                    listener.a(location);
                }
            }
        });
    }

    private static BDLocation currentFix() {
        String setting = System.getProperty("location.fix");
        if (fix == null && setting != null) {
            String[] latLng = setting.split(",");
            return new BDLocation(61, Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]), "", "", "");
        }
        return fix;
    }
}
