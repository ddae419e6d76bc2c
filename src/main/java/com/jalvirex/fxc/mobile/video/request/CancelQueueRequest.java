/*
 * Passes its arguments through unchanged, so the request carries abnormal_exit only if the caller
 * put it in the params.
 */
package com.jalvirex.fxc.mobile.video.request;

import com.android.thinkive.framework.network.ResponseListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Leaves the witness queue: {@link Request501302} without abnormal_exit.
 */
public class CancelQueueRequest extends Request501302 {
    public CancelQueueRequest(HashMap<String, String> params, ResponseListener<JSONObject> listener) {
        super(params, listener);
    }
}
