package com.jalvirex.fxc.android.message.handler;

import android.content.Context;
import android.content.Intent;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;

public class Message60016 implements IMessageHandler {
    /**
     * The launch is posted and runs later, so the returned 1 never reflects whether the activity
     * started.
     */
    @Override
    public String handlerMessage(final Context context, AppMessage message) {
        ThinkiveInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                context.startActivity(intent);
            }
        });
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
