/*
 * Stand-in for the AMap location SDK's listener interface (com.amap.api.location.e in the
 * obfuscated SDK; the SDK is a location device and is not served).
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface e extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
