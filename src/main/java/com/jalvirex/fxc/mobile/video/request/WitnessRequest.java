/*
 * Scheduler task that sends the queue witness request: when run, it takes the target url out of
 * the supplied parameter map, adds the function number to the map and posts the map as a JSON
 * request whose reply goes to the listener.
 */
package com.jalvirex.fxc.mobile.video.request;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.http.HttpService;

import java.util.HashMap;

import org.json.JSONObject;

public class WitnessRequest implements CallBack.SchedulerCallBack {
    private HashMap<String,String> params;
    private ResponseListener<JSONObject> listener;

    public WitnessRequest(HashMap<String, String> params, ResponseListener<JSONObject> listener) {
        this.params = params;
        this.listener = listener;
    }

    @Override
    public void handler(MessageAction messageAction) {
        String url = params.get("url");
        // Removing url changes the caller's own map so the url is not sent as a parameter; a
        // second run would find no url.
        params.remove("url");

        params.put("funcNo", "501301");
        HttpService.getInstance().jsonRequest(
                url,params, 15000, 0, listener);
    }
}
