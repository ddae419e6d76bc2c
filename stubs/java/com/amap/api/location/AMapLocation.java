/* Stand-in for the AMap location SDK's AMapLocation (a location device; not served): a fix. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final AMapLocException error;

    /** A fix at lat/lng. */
    public AMapLocation(double latitude, double longitude) {
        super("lbs");
        setLatitude(latitude);
        setLongitude(longitude);
        error = new AMapLocException(0, "");
    }

    /** A failed fix. */
    public AMapLocation(int errorCode, String errorMessage) {
        super("lbs");
        error = new AMapLocException(errorCode, errorMessage);
    }

    /** The fix's error: code 0 for a good fix. */
    public AMapLocException c() {
        return error;
    }
}
