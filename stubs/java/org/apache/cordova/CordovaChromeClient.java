// Stand-in for the Cordova 2.x/3.x embedded API (org.apache.cordova:framework 3.x is not served):
// the chrome client a host subclasses, with the file-chooser entries older WebViews call.
package org.apache.cordova;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public class CordovaChromeClient extends WebChromeClient {
    protected final CordovaInterface cordova;
    protected final CordovaWebView appView;

    public CordovaChromeClient(CordovaInterface cordova, CordovaWebView view) {
        this.cordova = cordova;
        this.appView = view;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "*/*");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        // The three-argument form stays WebChromeClient's, while Cordova's opens a chooser
        // activity.
        openFileChooser(uploadMsg, acceptType, null);
    }
}
