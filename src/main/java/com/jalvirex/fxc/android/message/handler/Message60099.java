/*
 * Forwards the message content to the delegate held in a static field on TKOpenDelegateHelper. It
 * returns 1 when a delegate is set, and shows a toast and returns -1 when none is.
 */
package com.jalvirex.fxc.android.message.handler;

import android.content.Context;
import android.widget.Toast;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.mobile.account.base.TKOpenDelegateHelper;

import org.json.JSONObject;

/**
 * 这里是用于开户sdk分发用户行为
 */
public class Message60099 implements IMessageHandler {
    @Override
    public String handlerMessage(Context context, AppMessage message) {
        // The reply is 1 whatever startAction does; the delegate's own outcome is not reported
        // back.
        if (TKOpenDelegateHelper.delegate != null) {
            JSONObject jObject = message.getContent();
            TKOpenDelegateHelper.delegate.startAction(context, jObject);
            return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
        } else {
            Toast.makeText(context,"TKOpenDelegateHelper.delegate == null",Toast.LENGTH_SHORT).show();
        }
        // Reached only when no delegate is set.
        return MessageManager.getInstance(context).buildMessageReturn(-1, null, null);
    }
}
