// Stand-in for the location SDK (a device; obfuscated names as the app's build calls them):
// the request options. The stand-in has one fix to give, so none of them changes what is given.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    public void a(LocationMode mode) { }

    /** coordinate type, e.g. "bd09ll" */
    public void a(String coorType) { }

    /** scan span in ms; 0 is one fix */
    public void a(int scanSpan) { }

    public void a(boolean b) { }

    public void b(boolean b) { }

    public void c(boolean b) { }

    public void d(boolean b) { }

    public void e(boolean b) { }

    public void f(boolean b) { }

    public void g(boolean b) { }

    public void h(boolean b) { }
}
