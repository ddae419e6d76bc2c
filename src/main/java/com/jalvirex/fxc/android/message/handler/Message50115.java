/*
 * Opens a page by validating moduleName and url from the message content. It then posts to the
 * framework's shared Handler a task that starts WebViewActivity for result, passing url, title and
 * statusColor as extras. moduleName is only checked and is never forwarded. The reply code 1 is
 * returned at once, before the posted task runs.
 */
package com.jalvirex.fxc.android.message.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.android.ui.WebViewActivity;

import org.json.JSONObject;

/**
 * 功能：打开网页。
 */
public class Message50115 implements IMessageHandler {
    /**
     * Set on every call and read later by the posted Runnable, so a second call made before the
     * first task runs replaces the activity it will start from.
     */
    Activity mAct;

    @Override
    public String handlerMessage(Context context, AppMessage message) {

        mAct = (Activity) context;

        JSONObject content = message.getContent();
        final String moduleName = content.optString("moduleName");
        final String url = content.optString("url");
        // optString yields an empty string for an absent key, so title and statusColor can reach
        // the extras empty.
        final String statusColor = content.optString("statusColor");
        final String title = content.optString("title");

        // Both fields share the single error code -5011501, so the caller cannot tell which one
        // was missing.
        if (moduleName.isEmpty() || url.isEmpty()) {
            return MessageManager.getInstance(context).buildMessageReturn(-5011501, "链接地址不能为空", null);
        }

        final Handler h = ThinkiveInitializer.getInstance().getHandler();
        h.post(new Runnable() {
            public void run() {
                //创建Intent 对象传入一个Context以及一个动作字符串的Class对象  
                Intent intent = new Intent(mAct, WebViewActivity.class);
                intent.putExtra("url", url); //传递最重要的参数url  
                intent.putExtra("title", title);
                intent.putExtra("statusColor", statusColor);
                // Request code 888 is the value the caller's onActivityResult receives for this
                // launch.
                mAct.startActivityForResult(intent, 888);
            }
        });
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
