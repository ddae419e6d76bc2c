// Stand-in for the Cordova 2.x/3.x embedded API (org.apache.cordova:framework 3.x is not served).
// A WebView that knows the plugins res/xml/config.xml names (<feature name="Service"><param
// name="android-package" value="class"/></feature>), takes the page's cordova.exec calls through the
// "_cordovaNative" bridge object, runs each in its service's plugin and sends the result to the
// page's callbacks with cordova.callbackFromNative(...).
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class CordovaWebView extends WebView {
    private static final String TAG = "CordovaWebView";
    private final Map<String, String> pluginClasses = new HashMap<>();
    private final Map<String, CordovaPlugin> plugins = new HashMap<>();
    private CordovaInterface cordova;

    /**
     * Unlike Cordova's constructor, this one neither turns on JavaScript nor sets a Cordova
     * client, so the host must enable JavaScript for the bridge to work.
     */
    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof CordovaInterface) {
            cordova = (CordovaInterface) context;
        }
        readConfig(context);
        addJavascriptInterface(this, "_cordovaNative");
    }

    private void readConfig(Context context) {
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (id == 0) {
            return;
        }
        try (XmlResourceParser xml = context.getResources().getXml(id)) {
            String service = null;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("feature".equals(xml.getName())) {
                    service = xml.getAttributeValue(null, "name");
                } else if ("param".equals(xml.getName()) && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    pluginClasses.put(service, xml.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "config.xml", e);
        }
    }

    /** The plugin of a service, made and initialized on its first call. */
    private CordovaPlugin getPlugin(String service) throws ReflectiveOperationException {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null && pluginClasses.containsKey(service)) {
            plugin = (CordovaPlugin) Class.forName(pluginClasses.get(service)).newInstance();
            plugin.initialize(cordova, this);
            plugins.put(service, plugin);
        }
        return plugin;
    }

    /** The page's cordova.exec(success, fail, service, action, args) arrives here. */
    @JavascriptInterface
    public String exec(String service, String action, String callbackId, String arguments) {
        CallbackContext callbackContext = new CallbackContext(callbackId, this);
        try {
            CordovaPlugin plugin = getPlugin(service);
            if (plugin == null) {
                callbackContext.sendResult(CallbackContext.CLASS_NOT_FOUND_EXCEPTION, JSONObject.quote(service));
            } else if (!plugin.execute(action, new JSONArray(arguments), callbackContext)) {
                callbackContext.sendResult(CallbackContext.INVALID_ACTION, JSONObject.quote(action));
            }
        } catch (JSONException e) {
            callbackContext.sendResult(CallbackContext.JSON_EXCEPTION, JSONObject.quote(e.getMessage()));
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.e(TAG, "exec " + service + "." + action, e);
            callbackContext.sendResult(CallbackContext.ERROR, JSONObject.quote(String.valueOf(e)));
        }
        return "";
    }

    /** Runs script in the page, on the UI thread. */
    void sendJavascript(final String script) {
        post(new Runnable() {
            @Override
            public void run() {
                CordovaWebView.super.loadUrl("javascript:" + script);
            }
        });
    }

    /** Scripts always run; pages load only when Config's whitelist lets them. */
    @Override
    public void loadUrl(String url) {
        if (url.startsWith("javascript:") || Config.isUrlWhiteListed(url)) {
            super.loadUrl(url);
        } else {
            Log.w(TAG, "not in the whitelist: " + url);
        }
    }

    /**
     * Unlike Cordova's, this fires no destroy event to the page or the plugins before the view
     * goes.
     */
    public void handleDestroy() {
        removeJavascriptInterface("_cordovaNative");
        plugins.clear();
        destroy();
    }
}
