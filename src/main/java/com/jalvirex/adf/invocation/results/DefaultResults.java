/*
 * Wraps a JSON result string so its fields can be read without exceptions; unparsable or null
 * input leaves an empty object instead.
 */
package com.jalvirex.adf.invocation.results;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调用结果：{"errorNo":..,"errorInfo":..,"data":..}
 */
public class DefaultResults {

    private JSONObject mResult;

    public DefaultResults(String result) {
        try {
            mResult = new JSONObject(result);
        } catch (JSONException e) {
            // An empty object makes every opt lookup fall back to its default, so errorCode then
            // returns -1.
            mResult = new JSONObject();
        } catch (NullPointerException e) {
            mResult = new JSONObject();
        }
    }

    /**
     * 结果中的 errorNo；缺少或无法解析时为 -1
     */
    public int errorCode() {
        return mResult.optInt("errorNo", -1);
    }
}
