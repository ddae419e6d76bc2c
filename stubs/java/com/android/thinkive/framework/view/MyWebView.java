/*
 * Stand-in for the web-container framework's view.MyWebView (not served): the container's
 * WebView. Its page sends messages with external.callMessage('{"funcNo":...}') and receives
 * native ones through its own callMessage(json) function.
 */
package com.android.thinkive.framework.view;

import android.content.Context;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWebView extends WebView {
    private final String name;
    private boolean persistence;

    /** name: the web view's (and its module's) name, which messages to its page carry. */
    public MyWebView(Context context, String name) {
        super(context);
        this.name = name;
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(this, "external");
    }

    public String getName() {
        return name;
    }

    /** A persistent web view outlives its screen: WebViewManager.releaseWebView keeps it. */
    public void setIsPersistence(boolean persistence) {
        this.persistence = persistence;
    }

    public boolean isPersistence() {
        return persistence;
    }

    /**
     * The page's call: funcNo is the message number, the whole object its content. Handlers open
     * screens and dialogs, so they run on the main thread; the page waits for the reply.
     */
    @JavascriptInterface
    public String callMessage(final String json) throws Exception {
        FutureTask<String> call = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws JSONException {
                JSONObject content = new JSONObject(json);
                AppMessage message = new AppMessage(content.optString("moduleName", name),
                        content.optInt("funcNo"), content);
                return MessageManager.getInstance(getContext()).callMessage(MyWebView.this, message);
            }
        });
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            ThinkiveInitializer.getInstance().getHandler().post(call);
        }
        return call.get();
    }

    /** Hands a native message to the page's callMessage function, on the main thread. */
    public void sendMessageToH5(AppMessage message) {
        final String script = "javascript:callMessage(" + message.toJson() + ")";
        ThinkiveInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                loadUrl(script);
            }
        });
    }
}
