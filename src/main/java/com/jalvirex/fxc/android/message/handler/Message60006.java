/*
 * Starts a one-way video witness session. The message content is mapped with Gson into an
 * IntentTransformer, and six fields are required, each with its own error code from -6000601 to
 * -6000606 in the order checked. After camera and microphone permissions are granted, a task
 * posted to the framework's shared Handler starts SingleWayVideoActivity with the transformer
 * under the DATA extra. A denial shows a toast naming the permission. The reply code 1 is returned
 * before the permission result arrives.
 */
package com.jalvirex.fxc.android.message.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.google.gson.Gson;
import com.jalvirex.fxc.android.common.IntentExtraKeys;
import com.jalvirex.fxc.android.common.ToastUtils;
import com.jalvirex.fxc.android.grand.PermissionCallback;
import com.jalvirex.fxc.android.grand.PermissionManager;
import com.jalvirex.fxc.mobile.account.entity.IntentTransformer;
import com.jalvirex.fxc.mobile.video.activities.SingleWayVideoActivity;

import java.util.Locale;

import org.json.JSONObject;

/**
 * @Description: 单向视频见证
 */
public class Message60006 implements IMessageHandler {


    @Override
    public String handlerMessage(Context context, AppMessage message) {

        JSONObject content = message.getContent();
        String json = content.toString();
        // TextUtils.isEmpty accepts null, so any field the content lacks is rejected as empty by
        // the checks below.
        final IntentTransformer transformer = new Gson().fromJson(json, IntentTransformer.class);
        if (TextUtils.isEmpty(transformer.getUserName())) {
            return MessageManager.getInstance(context).buildMessageReturn(-6000601, "userName不能为空", null);
        }
        // The time limits are checked only for being present as text; their values are not parsed
        // or compared here.
        if (TextUtils.isEmpty(transformer.getShortestTime())) {

            return MessageManager.getInstance(context).buildMessageReturn(-6000602, "shortestTime不能为空", null);

        }
        if (TextUtils.isEmpty(transformer.getUserId())) {
            return MessageManager.getInstance(context).buildMessageReturn(-6000603, "userId不能为空", null);
        }
        if (TextUtils.isEmpty(transformer.getLongestTime())) {
            return MessageManager.getInstance(context).buildMessageReturn(-6000604, "longestTime不能为空", null);
        }
        if (TextUtils.isEmpty(transformer.getUrl())) {
            return MessageManager.getInstance(context).buildMessageReturn(-6000605, "url不能为空", null);
        }
        // A missing moduleName is checked last, so with every field absent the caller receives
        // -6000601 for userName.
        if (TextUtils.isEmpty(transformer.getModuleName())) {
            return MessageManager.getInstance(context).buildMessageReturn(-6000606, "moduleName不能为空", null);
        }

        // The cast requires an Activity context, and that activity later starts
        // SingleWayVideoActivity.
        PermissionManager.getInstance().requestPermissions(
                (Activity) context, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO
                }, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Handler h = ThinkiveInitializer.getInstance().getHandler();
                        h.post(new Runnable() {

                            @Override
                            public void run() {

                                // The class is named directly here, unlike the 60005 handler,
                                // which resolves its activity from a string.
                                Intent intent = new Intent(context, SingleWayVideoActivity.class);

                                intent.putExtra(IntentExtraKeys.DATA, transformer);
                                context.startActivity(intent);

                            }

                        });
                    }

                    @Override
                    public void onDenied(String permission) {
                        // Locale.getDefault() only affects formatting; the message text itself
                        // stays in English.
                        String msg = String.format(Locale.getDefault(), "Permission %s has been denied.", permission);
                        ToastUtils.show(context, msg);
                    }
                });

        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
