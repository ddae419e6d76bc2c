/*
 * Serialises one capture result into the JSON string sent back to the page, under the keys
 * requestId, code, size and data.
 */
package cn.com.solrinix.kaihu.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON answer that goes back to the page for one capture request.
 */
public class PayloadBuilder {

    public static String build(String requestId, String code, String size, String data) {
        try {
            return new JSONObject().put("requestId", requestId).put("code", code)
                    .put("size", size).put("data", data).toString();
        } catch (JSONException e) {
            // put declares the checked JSONException; wrapping it leaves build with no checked
            // exception for callers to handle.
            throw new IllegalArgumentException(e);
        }
    }
}
