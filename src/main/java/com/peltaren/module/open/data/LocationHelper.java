/*
 * Starts a location request as soon as it is constructed and publishes the outcome into
 * GlobalData.latitude, longitude and locationStatus. The constructor builds a
 * LocationResultListener, and startLocation registers it with a new d_2 client, applies a
 * LocationClientOption and calls a() on the client. The listener's a(BDLocation) stores the
 * coordinates on a result code of 61, 161 or 66 and clears them otherwise. Until a result arrives,
 * GlobalData keeps whatever values it already held, and locationStatus starts as null.
 */
package com.peltaren.module.open.data;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.baidu.location.b_2;
import com.baidu.location.d_2;

public class LocationHelper
{
    public b_2 listener;
    /**
     * Stays null until startLocation runs, which the constructor does; each further call replaces
     * it with a new client that gets the same listener.
     */
    public d_2 locationClient = null;
    public Context context;
    private String address;

    public LocationHelper(Context context)
    {

        this.context = context;
        listener = new LocationResultListener();
        startLocation();
    }

    public void startLocation()
    {
        locationClient = new d_2(context);
        locationClient.a(listener);
        // 定位参数
        LocationClientOption option = new LocationClientOption();
        option.a(LocationClientOption.LocationMode.Hight_Accuracy);
        option.a("bd09ll");                     //坐标类型：百度经纬度坐标
        option.a(0);
        option.a(true);
        option.b(true);
        option.c(true);
        option.d(true);
        option.e(true);
        option.g(false);
        option.f(false);
        option.h(false);
        locationClient.a(option);
        locationClient.a();
    }
    /**
     * 实现定位回调监听
     */

    public class LocationResultListener implements b_2

    {

        @Override

        public void a(BDLocation location)
        {
            // Passes the listener to the client's b before the result is read.
            locationClient.b(listener);

            // Only result codes 61, 161 and 66 are a fix. Any other code is a failed locating:
            // no coordinates are kept and locationStatus becomes "0".
            if (location.f() == 61 || location.f() == 161 || location.f() == 66)//定位成功
            {
                // Prefixing with "" turns whatever c() and d() return into their string form.
                String lati = "" + location.c();  //获取纬度信息
                String longti = "" + location.d();  //获取经度信息


                address = "lati=" + lati + "\r\n" +
                        "longti=" + longti + "\r\n" +
                        "当前省份=" + location.j() + "\r\n" +
                        "当前城市=" + location.k() + "\r\n" +
                        "当前位置=" + location.i();
                // Concatenating with "" means these strings are never empty, so locationStatus
                // becomes "1" on every fix.
                GlobalData.latitude = lati;
                GlobalData.longitude = longti;
                if (!TextUtils.isEmpty(GlobalData.latitude) && !TextUtils.isEmpty(GlobalData.longitude))
                {
                    GlobalData.locationStatus = "1";
                }
            }
            else
            {
                // Failure leaves empty strings rather than null, so readers that test with isEmpty
                // see no coordinates.
                GlobalData.latitude = "";
                GlobalData.longitude = "";
                GlobalData.locationStatus = "0";
            }
        }
        /**
         * This overload is left empty, so nothing reacts to it.
         */
        @Override
        public void a(String s, int i)
        {
        }

     }
}
