/*
 * Stores one string in the in-memory cache. It reads key and value from the arguments and rejects
 * a missing or empty one with error "-101"; otherwise it saves the pair via IMemCache and returns
 * "0".
 */
package com.jalvirex.android.app_engine.function.impl;

import android.content.Context;

import com.jalvirex.adf.core.CoreApplication;
import com.jalvirex.adf.log.Logger;
import com.jalvirex.adf.tools.Utilities;
import com.jalvirex.android.app_engine.function.IFunction;
import com.jalvirex.android.app_engine.interfaces.IID;
import com.jalvirex.android.app_engine.interfaces.IMemCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写内存缓存对象
 */

public class Function50040 implements IFunction {

    @Override
    public String invoke(Context context, CoreApplication app, JSONObject args) {
        IMemCache cache = (IMemCache) app.getIAppContext().queryInterface(context, IID.IID_IMemCache);

        JSONObject value = new JSONObject();

        String key = null;
        String str = null;
        try {
            // If "key" is absent, the exception also skips reading "value", and the key check
            // below then reports the error.
            key = args.getString("key");
            str = args.getString("value");
        } catch (JSONException e) {
            Logger.info(Function50040.class, "解析参数异常");
        }

        if (Utilities.isEmptyAsString(key)) {
            try {
                value.put("error_no", "-101");
                value.put("error_info", "key不能为空");
                return value.toString();
            } catch (JSONException e) {
            }
        }

        // An empty value is rejected, so this call cannot store an empty string.
        if (Utilities.isEmptyAsString(str)) {
            try {
                value.put("error_no", "-101");
                value.put("error_info", "value不能为空");
                return value.toString();
            } catch (JSONException e) {
            }
        }

        // The string is saved exactly as received; the reply carries only the status fields.
        cache.saveData(key, str);

        try {
            value.put("error_no", "0");
            value.put("error_info", "调用成功");
        } catch (JSONException e1) {
            Logger.info(Function50040.class, "put调用结果异常");
        }

        return value.toString();

    }
}
