/*
 * Stand-in for the web-container framework's WebViewManager (not served): the live web views by
 * name, so that messages reach their pages.
 */
package com.android.thinkive.framework;

import com.android.thinkive.framework.view.MyWebView;

import java.util.concurrent.ConcurrentHashMap;

public class WebViewManager {
    private static final WebViewManager INSTANCE = new WebViewManager();

    private final ConcurrentHashMap<String, MyWebView> webViews = new ConcurrentHashMap<>();

    public static WebViewManager getInstance() {
        return INSTANCE;
    }

    /** The persistent web view of this name, else a new one that takes the name over. */
    public MyWebView getWebView(android.content.Context context, String name) {
        MyWebView webView = webViews.get(name);
        if (webView == null || !webView.isPersistence()) {
            webView = new MyWebView(context, name);
            webViews.put(name, webView);
        }
        return webView;
    }

    public MyWebView getWebView(String name) {
        return name == null ? null : webViews.get(name);
    }

    /** Drops and destroys a web view unless it is persistent. */
    public void releaseWebView(MyWebView webView) {
        if (webView != null && !webView.isPersistence()) {
            webViews.remove(webView.getName(), webView);
            webView.destroy();
        }
    }
}
