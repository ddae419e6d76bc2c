/*
 * On handler it takes the address out of the params, tags them with the function number, and sends
 * them as a JSON request whose reply goes to the listener.
 */
package com.jalvirex.fxc.mobile.video.request;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.http.HttpService;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Leaves the witness queue (funcNo 501302); with abnormal_exit set it reports a broken-off witness.
 */
public class Request501302 implements CallBack.SchedulerCallBack {
    private HashMap<String, String> params;
    private ResponseListener<JSONObject> listener;

    public Request501302(HashMap<String, String> params, ResponseListener<JSONObject> listener) {
        this.params = params;
        this.listener = listener;
    }

    @Override
    public void handler(MessageAction messageAction) {
        String url = params.remove("url");
        // Overwrites any funcNo the caller set; like the url removal, this changes the caller's
        // map.
        params.put("funcNo", "501302");
        HttpService.getInstance().jsonRequest(url, params, 15000, 0, listener);
    }
}
