/*
 * Stand-in for the web-container framework's activity.BaseWebActivity (not served): an Activity
 * with an optional title bar above a MyWebView named returnWebViewName().
 */
package com.android.thinkive.framework.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.android.thinkive.framework.WebViewManager;
import com.android.thinkive.framework.view.MyWebView;

public class BaseWebActivity extends Activity {
    private LinearLayout root;
    private MyWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        webView = WebViewManager.getInstance().getWebView(this, returnWebViewName());
        root.addView(webView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /** The web view's name; messages to its page carry it. */
    public String returnWebViewName() {
        return "main";
    }

    /** Puts a title bar above the page. */
    public void setTitleBar(View titleBar) {
        root.addView(titleBar, 0);
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
