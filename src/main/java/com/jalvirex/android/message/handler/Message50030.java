/*
 * Answers a message with a JSON string that holds the success code, the success text and the value
 * NetUtil.isWifiOrGprs returns for the given context under netWorkStatus.
 */
package com.jalvirex.android.message.handler;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.jalvirex.adf.log.Logger;
import com.jalvirex.mobile.account.tools.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取当前网络状态（wifi/gprs）
 */
public class Message50030 extends BaseMessage implements IMessageHandler {

    @Override
    public String handlerMessage( Context context, AppMessage appMessage ) {
        JSONObject results = new JSONObject();
        // If this is null, JSONObject.put below removes the key, so the reply then has no
        // netWorkStatus entry.
        String network = NetUtil.isWifiOrGprs(context);
        try {
            results.put(ERROR_NO, SUCCESS);
            results.put(ERROR_INFO, SUCCESS_INFO);
            results.put("netWorkStatus", network);
        } catch (JSONException e) {
            Logger.info(Message50030.class, "获取当前网络状态异常");
        }
        return results.toString();
    }

}
