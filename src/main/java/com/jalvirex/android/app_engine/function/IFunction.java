/*
 * Contract for a pluggable function that takes a context, the application and JSON arguments and
 * returns a string result.
 */
package com.jalvirex.android.app_engine.function;

import android.content.Context;

import com.jalvirex.adf.core.CoreApplication;

import org.json.JSONObject;

/**
 * 基础功能：类名为 Function + 功能号，由 MessageService.callFunction 加载
 */
public interface IFunction {

    String invoke(Context context, CoreApplication app, JSONObject args);
}
