// Stand-in for the location SDK (a device; obfuscated names as the app's build calls them):
// the listener that gets a fix, a(BDLocation), and the SDK's notices, a(String, int).
package com.baidu.location;

public interface b_2 {
    void a(BDLocation location);

    void a(String message, int code);
}
