/*
 * Runs a background service that forwards location fixes to the main screen. onCreate starts a
 * HandlerThread that is also the Handler's callback, and a short-lived thread posts one empty
 * message to it, so init runs on that HandlerThread's looper rather than the main thread. init
 * passes "lbs", 5000L, 15.0F and this service to a on the f returned by f.a(this). Each
 * AMapLocation given to onLocationChanged with error code 0 is packed into JSON as lat and lng and
 * sent as an AppMessage through OpenMainActivity's singleton; any other result is only logged. The
 * callbacks that take a plain Location, and locationListener, do nothing.
 */
package com.jalvirex.mobile.account.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.e;
import com.amap.api.location.f;
import com.android.thinkive.framework.message.AppMessage;
import com.jalvirex.android.ui.OpenMainActivity;

import org.json.JSONObject;

public class MyLocation extends Service implements e {
	private f mLocationManagerProxy;
	private Handler handler;
	private MyHandlerThread handlerThread;
	/**
	 * Replaced by a fresh object on every accepted fix, so it holds only the latest coordinates.
	 */
	private JSONObject jsonObject;
	@Override
	public void onCreate() {
		super.onCreate();
		handlerThread = new MyHandlerThread("myHanler");
		handlerThread.start();
		// The HandlerThread is passed as the Callback, so every message sent to this handler runs
		// init. getLooper waits until the thread started just above has its looper ready.
		handler = new Handler(handlerThread.getLooper(), handlerThread);
		new Thread(){
			public void run() {
				try {
					// Sent once per onCreate; handleMessage never looks at the what value.
					handler.sendEmptyMessage(1);
				} catch (Throwable e) {
				}
			};
		}.start();
	}
	
	 private class MyHandlerThread extends HandlerThread implements
		        android.os.Handler.Callback {
		    public MyHandlerThread(String name) {
		        super(name);
		    }

			@Override
			public boolean handleMessage(Message msg) {
				try {
					init();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				// Returning true marks the message as handled, so the Handler's own handleMessage
				// is not called as a fallback.
				return true;
			}
		}
	 private void init() {
		mLocationManagerProxy = f.a(this);
		mLocationManagerProxy.a(
				"lbs", 5000L, 15.0F, this);
		mLocationManagerProxy.a(false);
	}
	
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        // Quitting ends the HandlerThread's looper; any message still queued is dropped.
        handlerThread.quit();
        super.onDestroy();
    }

    @Override
	public void onLocationChanged(AMapLocation aLocation) {
    	// The null test comes first so that c() is never called on null; only error code 0 counts
    	// as a usable fix.
    	if (aLocation != null&& aLocation.c().getErrorCode()==0) {
    		Double gpsLocationLat = aLocation.getLatitude();
    		Double gpsLocationLng = aLocation.getLongitude();
            try {
            	jsonObject = new JSONObject();
				jsonObject.put("lat", gpsLocationLat);
				jsonObject.put("lng", gpsLocationLng);
				  // 发送消息
	            AppMessage message = new AppMessage("main", "",
	                    60057, jsonObject);
	            OpenMainActivity.getInstance().sendMessageH5(
	                    message);
				System.out.println("=====>jsonObject:["+jsonObject.toString()+"]");
			} catch (Throwable e) {
			}
        }else{
            // The null check inside the log repeats the one above, so a null location logs the
            // text "null" instead of throwing.
            Log.e("location---->", (aLocation != null ? aLocation.c().getErrorMessage() : null)+"");
        }
	}

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but cannot bind to it.
        return null;
    }

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};
}
