/*
 * Routes AppMsg messages between modules, either without a reply via sendMessage or with a string
 * reply via callMessage and callFunction.
 */
package com.jalvirex.android.app_engine.interfaces;

import android.content.Context;

import com.jalvirex.android.app_engine.beans.AppMsg;

/**
 * 应用消息控制接口
 */
public interface IAppControl {

    void sendMessage(AppMsg msg);

    String callMessage(AppMsg msg);

    String callFunction(Context context, AppMsg msg);
}
