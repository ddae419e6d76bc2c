/*
 * Passes a server address and a file identifier to OpenMainActivity. It requires both fields and
 * then starts an activity for result with request code 4098, carrying them as the serverAddr and
 * fileName extras. Unlike the handlers that post, it starts the activity directly on the calling
 * thread.
 */
package com.jalvirex.fxc.android.message.handler;

import android.content.Context;
import android.content.Intent;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.android.ui.OpenMainActivity;

import org.json.JSONObject;

/**
 * 功能：将服务器地址和文件标示交给OpenMainActivity处理
 */
public class Message50273 implements IMessageHandler {
    OpenMainActivity mMainActivity;

    @Override
    public String handlerMessage(Context context, AppMessage message) {
        // The cast requires the sending context to be OpenMainActivity; any other context throws
        // ClassCastException here.
        mMainActivity = (OpenMainActivity)context;
        JSONObject content = message.getContent();
        final String serverAddr = content.optString("serverAddr"); //服务器地址
        final String fileName = content.optString("fileName"); //文件标示

        // 判断传入的参数是否合法
        if(serverAddr.isEmpty()){
            // serverAddr is checked first, so when both fields are empty only -5027301 is
            // returned.
            return MessageManager.getInstance(context).buildMessageReturn(-5027301, "服务器地址不能为空", null);
        }
        if(fileName.isEmpty()){
            return MessageManager.getInstance(context).buildMessageReturn(-5027302, "文件标示不能为空", null);
        }

        Intent intent = new Intent();
        intent.putExtra("serverAddr",serverAddr);
        intent.putExtra("fileName",fileName);
        // 4098 is the request code the result comes back under in OpenMainActivity.
        mMainActivity.startActivityForResult(intent,4098);
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
