/*
 * Life cycle of an engine module: init with the app context, load and unload, and receiving
 * messages with or without a reply.
 */
package com.jalvirex.android.app_engine.interfaces;

import com.jalvirex.android.app_engine.beans.AppMsg;

/**
 * 应用引擎模块
 */
public interface IModule {

    boolean init(IAppContext appContext);

    void onLoad();

    void onUnload();

    void onMessage(AppMsg msg);

    String onCallMessage(AppMsg msg);
}
