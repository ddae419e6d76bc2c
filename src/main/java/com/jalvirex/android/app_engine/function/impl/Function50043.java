/*
 * Reads one entry from the disk cache by key and returns it under "value", or returns error "-101"
 * when the key is missing or empty.
 */
package com.jalvirex.android.app_engine.function.impl;

import android.content.Context;

import com.jalvirex.adf.core.CoreApplication;
import com.jalvirex.adf.log.Logger;
import com.jalvirex.adf.tools.Utilities;
import com.jalvirex.android.app_engine.function.IFunction;
import com.jalvirex.android.app_engine.function.ResultMaker;
import com.jalvirex.android.app_engine.interfaces.IDiskCache;
import com.jalvirex.android.app_engine.interfaces.IID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取磁盘缓存对象
 */

public class Function50043 implements IFunction {

    @Override
    public String invoke(Context context, CoreApplication app, JSONObject args) {
        IDiskCache cache = (IDiskCache) app.getIAppContext().queryInterface(context, IID.IID_IDiskCache);

        JSONObject value = new JSONObject();

        String key = null;
        try {
            key = args.getString("key");
        } catch (JSONException e) {
            Logger.info(Function50043.class, "解析参数异常");
        }

        if (Utilities.isEmptyAsString(key)) {
            try {
                value.put("error_no", "-101");
                value.put("error_info", "key不能为空");
                return value.toString();
            } catch (JSONException e) {
            }
        }

        // The second argument is the four-letter text "null", not Java null. The result is cast to
        // String, so a stored item of another type would throw ClassCastException here.
        String data = (String) cache.getFileItem(key, "null");

        try {
            value.put("error_no", "0");
            value.put("error_info", "调用成功");
            // Uses the same result name as the in-memory read, so the page reads both results the
            // same way.
            ResultMaker.putResults(value, "value", data);
        } catch (JSONException e1) {
            Logger.info(Function50043.class, "put调用结果异常");
        }
        return value.toString();
    }
}
