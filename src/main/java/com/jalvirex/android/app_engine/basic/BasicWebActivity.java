/*
 * A web-page module: on creation it exposes a JavascriptInterface bound to the app's IAppControl,
 * then loads the URL from the system config store. It takes part in the module life cycle through
 * IModule, forwarding each incoming message to the page via callMessage, while init, load and
 * unload do nothing.
 */
package com.jalvirex.android.app_engine.basic;

import android.os.Bundle;

import com.jalvirex.adf.core.CoreApplication;
import com.jalvirex.adf.tools.ConfigStore;
import com.jalvirex.android.app_engine.beans.AppMsg;
import com.jalvirex.android.app_engine.engine.TKWebActivity;
import com.jalvirex.android.app_engine.interfaces.IAppContext;
import com.jalvirex.android.app_engine.interfaces.IAppControl;
import com.jalvirex.android.app_engine.interfaces.IID;
import com.jalvirex.android.app_engine.interfaces.IModule;
import com.jalvirex.android.interfaces.JavascriptInterface;

/**
 * H5 模块：加载交易页面 system/URL_TRADE，页面通过 "external" 调用本地消息，发给本模块的消息转给页面
 */
public class BasicWebActivity extends TKWebActivity implements IModule {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IAppContext appContext = ((CoreApplication) getApplication()).getIAppContext();
        // The IAppControl comes from the application's context service, so the Application must be
        // a CoreApplication or the cast fails.
        addJavascriptInterface(new JavascriptInterface(this, (IAppControl) appContext.queryInterface(this, IID.IID_IAppControl)));
        // ConfigStore must already be loaded; otherwise this value is null.
        loadUrl(ConfigStore.getConfigValue("system", "URL_TRADE"));
    }

    @Override
    protected void findViews() {
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public boolean init(IAppContext appContext) {
        return true;
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onUnload() {
    }

    @Override
    public void onMessage(AppMsg msg) {
        callMessage(msg);
    }

    @Override
    public String onCallMessage(AppMsg msg) {
        // Synchronous calls get no answer from this module.
        return null;
    }
}
