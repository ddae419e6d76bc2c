// Stand-in for the Cordova 2.x/3.x embedded API (org.apache.cordova:framework 3.x is not served):
// the answer to one exec call of the page, sent to that call's callbacks.
package org.apache.cordova;

import android.util.Log;

import org.json.JSONObject;

public class CallbackContext {
    // PluginResult.Status ordinals of cordova.js
    static final int OK = 1, CLASS_NOT_FOUND_EXCEPTION = 2, INVALID_ACTION = 7, JSON_EXCEPTION = 8, ERROR = 9;

    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void success(JSONObject message) {
        sendResult(OK, message.toString());
    }

    /** One answer a call: the page drops its callbacks after the first. */
    void sendResult(int status, String jsonMessage) {
        if (finished) {
            Log.w("CallbackContext", "second result for " + callbackId + " dropped");
            return;
        }
        // Every result ends the call: unlike Cordova's PluginResult, this has no keep-callback
        // flag, so a plugin cannot send several results.
        finished = true;
        webView.sendJavascript("cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
                + (status == OK) + "," + status + ",[" + jsonMessage + "],false);");
    }
}
