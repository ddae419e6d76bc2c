/*
 * Handles a close request by releasing the web view given at construction, finishing the hosting
 * activity and replying with code 1. The message content is never read.
 */
package com.jalvirex.fxc.android.message.handler;

import android.app.Activity;
import android.content.Context;

import com.android.thinkive.framework.WebViewManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.view.MyWebView;

/**
 * 关闭webview页面
 */
public class Message50101 implements IMessageHandler {

    private MyWebView myWebView;

    public Message50101(MyWebView webView) {
        this.myWebView = webView;
    }

    @Override
    public String handlerMessage(Context context, AppMessage message) {

        if (myWebView != null) {
            myWebView.setIsPersistence(false);
            WebViewManager.getInstance().releaseWebView(myWebView);
        }

        ((Activity) context).finish();
        // The success reply is built after finish() has been called. A Context that is not an
        // Activity throws ClassCastException at the cast above instead.
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
