/*
 * Answers a request for one configuration value. It reads storeKey and innerKey from the arguments
 * and returns an error JSON string when either is missing or empty; otherwise it looks the value
 * up through the IAppConfig found via the app context and returns it with success codes.
 */
package com.jalvirex.android.app_engine.function.impl;

import android.content.Context;

import com.jalvirex.adf.core.CoreApplication;
import com.jalvirex.adf.log.Logger;
import com.jalvirex.adf.tools.Utilities;
import com.jalvirex.android.app_engine.function.IFunction;
import com.jalvirex.android.app_engine.function.ResultMaker;
import com.jalvirex.android.app_engine.interfaces.IAppConfig;
import com.jalvirex.android.app_engine.interfaces.IID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取配置信息
 * <p>
 * 如果使用此功能前，先判断key是否存在
 */

public class Function50000 implements IFunction {

    @Override
    public String invoke(Context context, CoreApplication app, JSONObject args) {
        // The config service is resolved again on every call rather than held between calls.
        IAppConfig config = (IAppConfig) app.getIAppContext().queryInterface(context, IID.IID_IAppConfig);

        JSONObject value = new JSONObject();

        String storeKey = null;
        String innerKey = null;
        try {
            // getString throws when a key is absent, so a missing storeKey also leaves innerKey
            // unread; both stay null and fail the checks below.
            storeKey = args.getString("storeKey");
            innerKey = args.getString("innerKey");
        } catch (JSONException e) {
            Logger.info(Function50000.class, "解析参数异常");
        }

        if (Utilities.isEmptyAsString(storeKey)) {
            try {
                // Status codes are JSON strings, not numbers: "-101" marks a missing argument and
                // "0" marks success.
                value.put("error_no", "-101");
                value.put("error_info", "storeKey不能为空");
                return value.toString();
            } catch (JSONException e) {
            }
        }

        if (Utilities.isEmptyAsString(innerKey)) {
            try {
                value.put("error_no", "-101");
                value.put("error_info", "innerKey不能为空");
                return value.toString();
            } catch (JSONException e) {
            }
        }

        String strValue = config.getStrValue(storeKey, innerKey);

        try {
            value.put("error_no", "0");
            value.put("error_info", "调用成功");
            // The value that was looked up is stored under the name "result".
            ResultMaker.putResults(value, "result", strValue);
        } catch (JSONException e1) {
            Logger.info(Function50000.class, "put调用结果异常");
        }

        return value.toString();
    }
}
