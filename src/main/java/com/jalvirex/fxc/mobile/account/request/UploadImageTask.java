/*
 * Adds no behaviour: the constructor forwards both arguments, so handler uploads exactly as the
 * task package's UploadImageTask does, reachable under this package.
 */
package com.jalvirex.fxc.mobile.account.request;

import com.android.thinkive.framework.network.ResponseListener;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The same upload as {@link com.jalvirex.fxc.mobile.account.task.UploadImageTask}.
 */
public class UploadImageTask extends com.jalvirex.fxc.mobile.account.task.UploadImageTask {
    public UploadImageTask(HashMap<String, String> params, ResponseListener<JSONObject> listener) {
        super(params, listener);
    }
}
