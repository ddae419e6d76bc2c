package com.peltaren.module.open;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The broker's H5 page as the tests play it: opens CommonWebViewActivity and calls cordova.exec. */
class OpenPage {
    static final String URL = "https://static.xyzq.cn/mopen/main.html?activityid=5001";
    final CommonWebViewActivity activity;
    final CordovaWebView webView;
    private int calls;

    OpenPage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        activity = Robolectric.buildActivity(CommonWebViewActivity.class, new Intent().putExtra("URL", URL)).setup().get();
        webView = ((CommCordovaWebview) activity.findViewById(R.id.webview)).getRealWebView();
    }

    /** cordova.exec(success, fail, service, action, [args]); returns the callback id */
    String exec(String service, String action, String args) {
        String id = service + ++calls;
        ((CordovaWebView) shadowOf(webView).getJavascriptInterface("_cordovaNative")).exec(service, action, id, "[" + args + "]");
        idle();
        return id;
    }

    /** what the page last ran */
    String lastScript() {
        idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** the success answer the page got for a call */
    JSONObject result(String id) throws JSONException {
        String script = lastScript();
        String head = "javascript:cordova.callbackFromNative(\"" + id + "\",true,1,[";
        assertTrue(script, script.startsWith(head));
        return new JSONObject(script.substring(head.length(), script.length() - "],false);".length()));
    }

    /** the script that calls back the page for a call, with status and message */
    static String callback(String id, int status, String message) {
        return "javascript:cordova.callbackFromNative(\"" + id + "\"," + (status == 1) + "," + status + ",[" + message + "],false);";
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** runs the main looper until the condition holds (work from other threads), at most 10 s */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            idle();
            Thread.sleep(20);
        }
    }
}
