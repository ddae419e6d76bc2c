/*
 * Writes one key/value string pair to the disk cache through IDiskCache.addFileItem. It applies
 * the same argument checks and "-101"/"0" status replies as the in-memory write.
 */
package com.jalvirex.android.app_engine.function.impl;

import android.content.Context;

import com.jalvirex.adf.core.CoreApplication;
import com.jalvirex.adf.log.Logger;
import com.jalvirex.adf.tools.Utilities;
import com.jalvirex.android.app_engine.function.IFunction;
import com.jalvirex.android.app_engine.interfaces.IDiskCache;
import com.jalvirex.android.app_engine.interfaces.IID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写磁盘缓存对象
 */

public class Function50042 implements IFunction {

    @Override
    public String invoke(Context context, CoreApplication app, JSONObject args) {
        IDiskCache cache = (IDiskCache) app.getIAppContext().queryInterface(context, IID.IID_IDiskCache);

        JSONObject value = new JSONObject();

        String key = null;
        String str = null;
        try {
            // An absent "key" skips reading "value" as well; both null values then fail the checks
            // below.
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

        // Empty values are refused before anything is written to disk.
        if (Utilities.isEmptyAsString(str)) {
            try {
                value.put("error_no", "-101");
                value.put("error_info", "value不能为空");
                return value.toString();
            } catch (JSONException e) {
            }
        }

        // The reply reports success whenever addFileItem returns normally.
        cache.addFileItem(key, str);

        try {
            value.put("error_no", "0");
            value.put("error_info", "调用成功");
        } catch (JSONException e1) {
            Logger.info(Function50040.class, "put调用结果异常");
        }

        return value.toString();

    }
}
