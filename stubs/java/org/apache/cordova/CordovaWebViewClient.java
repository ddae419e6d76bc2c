// Stand-in for the Cordova 2.x/3.x embedded API (org.apache.cordova:framework 3.x is not served):
// the web view client a host subclasses for page events.
package org.apache.cordova;

import android.webkit.WebViewClient;

/**
 * Unlike Cordova's client, it overrides no page events.
 */
public class CordovaWebViewClient extends WebViewClient {
    protected final CordovaInterface cordova;
    protected final CordovaWebView appView;

    public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        this.cordova = cordova;
        this.appView = view;
    }
}
