/*
 * Runs when the scheduler calls handler: it takes the target address out of the params and sends
 * the rest as a JSON request whose reply goes to the listener.
 */
package com.jalvirex.fxc.mobile.account.task;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.http.HttpService;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Posts params to params' "url" (which is not sent) and hands the JSON reply on.
 */
public class FaceVerifyTask implements CallBack.SchedulerCallBack {
    private final HashMap<String, String> params;
    private final ResponseListener<JSONObject> listener;

    public FaceVerifyTask(HashMap<String, String> params, ResponseListener<JSONObject> listener) {
        this.params = params;
        this.listener = listener;
    }

    @Override
    public void handler(MessageAction messageAction) {
        // Removing the key changes the caller's map, so a second handler call would find no url.
        String url = params.remove("url");
        HttpService.getInstance().jsonRequest(url, params, 15000, 0, listener);
    }
}
