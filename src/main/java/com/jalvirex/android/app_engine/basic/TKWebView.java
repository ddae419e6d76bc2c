/*
 * A WebView subclass that only adds the single-Context constructor.
 */
package com.jalvirex.android.app_engine.basic;

import android.content.Context;
import android.webkit.WebView;

/**
 * 引擎的 WebView
 */
public class TKWebView extends WebView {

    public TKWebView(Context context) {
        super(context);
    }
}
