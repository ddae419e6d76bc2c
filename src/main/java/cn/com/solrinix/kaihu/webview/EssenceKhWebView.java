/*
 * A WebView that loads the account-opening page and exposes a JavaScript object named EssenceKh to
 * it. capture parses the request, registers a static result listener on EssenceKhActivity and
 * starts that activity with the request as a Parcelable extra; the result string it later receives
 * is passed into the page by calling window.onKhResult. Bridge methods are called from JavaScript
 * off the UI thread, so anything touching the view is posted to it first.
 */
package cn.com.solrinix.kaihu.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.solrinix.kaihu.EssenceKhActivity;
import cn.com.solrinix.kaihu.bean.KhDataBean;
import cn.com.solrinix.kaihu.log.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the account-opening H5 page of one environment. The page asks for a capture through the
 * "EssenceKh" bridge: capture(json) opens EssenceKhActivity with the request and answers the page
 * with the payload through window.onKhResult(payload); close() ends the page through the callback.
 */
public class EssenceKhWebView extends WebView {

    public enum KHSDK_ENV {
        PRD("https://kaihu.solrinix.example/");

        /**
         * Pages load from this base address followed by the path given to a(KHSDK_ENV, String).
         */
        private final String baseUrl;

        KHSDK_ENV(String baseUrl) {
            this.baseUrl = baseUrl;
        }
    }

    /**
     * Null until a(a) is called; until then close() does nothing.
     */
    private a closeCallback;

    public EssenceKhWebView(Context context) {
        super(context);
        init();
    }

    public EssenceKhWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        // JavaScript must be on for the page to reach the bridge at all.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser.
        setWebViewClient(new WebViewClient());
        addJavascriptInterface(new Bridge(), "EssenceKh");
    }

    /** Loads the page at the path, relative to the environment's address. */
    public void a(KHSDK_ENV env, String path) {
        // Plain concatenation: the base ends with a slash, so the path should not start with one.
        loadUrl(env.baseUrl + path);
    }

    /** Sets the callback that runs when the page closes. */
    public void a(a closeCallback) {
        this.closeCallback = closeCallback;
    }

    private class Bridge {

        @JavascriptInterface
        public void capture(String request) {
            final KhDataBean data;
            try {
                data = KhDataBean.fromJson(request);
            } catch (JSONException e) {
                Logger2.info("EssenceKhWebView", "bad capture request: " + request);
                return;
            }
            // The listener is held statically by the activity, so a newer capture call replaces
            // the one registered by an earlier call.
            EssenceKhActivity.setResultListener(new EssenceKhActivity.PathListener() {
                @Override
                public void onPathReady(final String result) {
                    // evaluateJavascript must run on the UI thread, so the call is posted to this
                    // view's handler.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // JSONObject.quote turns the result into a quoted, escaped string
                            // literal, so quotes or backslashes in the payload cannot break the
                            // script.
                            evaluateJavascript("window.onKhResult(" + JSONObject.quote(result) + ")", null);
                        }
                    });
                }
            });
            // The request travels as a Parcelable extra under the key "data".
            getContext().startActivity(new Intent(getContext(), EssenceKhActivity.class).putExtra("data", data));
        }

        @JavascriptInterface
        public void close() {
            // JavaScript interface calls arrive on a background thread, so the callback is posted
            // to the UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    if (closeCallback != null) {
                        closeCallback.a();
                    }
                }
            });
        }
    }
}
