package com.jalvirex.fxc.android.message.handler;

import android.content.Context;
import android.content.Intent;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;

public class Message60016 implements IMessageHandler {
    /**
     * The launch is posted and runs later; an intent that no screen takes is refused before it is
     * posted, so 1 is returned only when a screen will start.
     */
    @Override
    public String handlerMessage(final Context context, AppMessage message) {
        final Intent intent = new Intent();
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return MessageManager.getInstance(context).buildMessageReturn(-6001601, "没有可打开的页面", null);
        }
        ThinkiveInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        });
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
