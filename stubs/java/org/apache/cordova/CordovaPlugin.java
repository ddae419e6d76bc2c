// Stand-in for the Cordova 2.x/3.x embedded API (org.apache.cordova:framework 3.x is not served):
// the base of a native plugin; CordovaWebView makes one per service and runs the page's calls in it.
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lacks Cordova's lifecycle hooks such as onPause, onResume and onDestroy.
 */
public class CordovaPlugin {
    public CordovaInterface cordova;
    public CordovaWebView webView;

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
    }

    /** Returns false for an action the plugin does not know; the page then gets INVALID_ACTION. */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
