/*
 * Stand-in for the web-container framework's fragment.BaseWebFragment (not served): a support
 * Fragment showing a page in a MyWebView named returnWebViewName(); it is the module of that name
 * while it lives. The page's url is the "url" argument.
 */
package com.android.thinkive.framework.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.android.thinkive.framework.WebViewManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.module.ModuleMessage;
import com.android.thinkive.framework.view.MyWebView;

public class BaseWebFragment extends Fragment implements IModule {
    private MyWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = WebViewManager.getInstance().getWebView(getActivity(), returnWebViewName());
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.setWebViewClient(new WebViewClient());
        ModuleManager.getInstance().registerModule(this, returnWebViewName());
        String url = getArguments() == null ? null : getArguments().getString("url");
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }

    @Override
    public void onDestroy() {
        if (ModuleManager.getInstance().getModule(returnWebViewName()) == this) {
            ModuleManager.getInstance().removeModule(returnWebViewName());
        }
        WebViewManager.getInstance().releaseWebView(webView);
        super.onDestroy();
    }

    /** The web view's and this module's name; messages to the page carry it. */
    public String returnWebViewName() {
        return "main";
    }

    public MyWebView getWebView() {
        return webView;
    }

    public void sendMessageToH5(AppMessage message) {
        if (webView != null) {
            webView.sendMessageToH5(message);
        }
    }

    @Override
    public String onMessageReceive(AppMessage message) {
        return null;
    }

    @Override
    public void onModuleMessage(ModuleMessage message) {
    }
}
