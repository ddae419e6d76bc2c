// Stand-in for the location SDK (a device; obfuscated names as the app's build calls them).
// One fix: f() location type (61 GPS, 161 network, 66 offline), c() latitude, d() longitude,
// j() province, k() city, i() address.
package com.baidu.location;

public class BDLocation {
    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String province;
    private final String city;
    private final String address;

    public BDLocation(int locType, double latitude, double longitude, String province, String city, String address) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.address = address;
    }

    public int f() { return locType; }

    public double c() { return latitude; }

    public double d() { return longitude; }

    public String j() { return province; }

    public String k() { return city; }

    public String i() { return address; }
}
