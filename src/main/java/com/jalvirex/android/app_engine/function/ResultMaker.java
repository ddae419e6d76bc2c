/*
 * Helper that writes one key-value pair into a result object's results array.
 */
package com.jalvirex.android.app_engine.function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能调用结果：{"error_no":..,"error_info":..,"results":[{key:value}]}
 */
public class ResultMaker {

    public static void putResults(JSONObject result, String key, Object value) throws JSONException {
        JSONObject item = new JSONObject();
        // Null becomes JSONObject.NULL so the key is kept rather than removed by put.
        item.put(key, value == null ? JSONObject.NULL : value);
        // Replaces any earlier results, so calling twice keeps only the last pair.
        result.put("results", new JSONArray().put(item));
    }
}
