/*
 * Adds no behaviour: the constructor forwards both arguments, so handler posts exactly as the
 * account task's FaceVerifyTask does, under this package.
 */
package com.jalvirex.fxc.mobile.video.request;

import com.android.thinkive.framework.network.ResponseListener;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The same request as {@link com.jalvirex.fxc.mobile.account.task.FaceVerifyTask}.
 */
public class FaceVerifyTask extends com.jalvirex.fxc.mobile.account.task.FaceVerifyTask {
    public FaceVerifyTask(HashMap<String, String> params, ResponseListener<JSONObject> listener) {
        super(params, listener);
    }
}
