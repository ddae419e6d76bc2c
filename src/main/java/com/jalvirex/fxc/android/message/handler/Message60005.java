/*
 * Starts a video witness session. The whole message content is mapped with Gson into an
 * IntentTransformer, and userName, orgId, url and moduleName are required. It then asks for camera
 * and microphone permissions. When they are granted, a task posted to the framework's shared
 * Handler starts the queue witness activity by class name and passes the transformer under the
 * DATA extra. When one is denied, a toast names that permission. Code 1 is returned right after
 * the request, before the user has answered, so success here means only that the request was made.
 * Every validation failure uses the same code -60005 and is also logged.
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
import com.jalvirex.fxc.mobile.account.tools.Logger2;

import java.util.Locale;

import org.json.JSONObject;

/**
 * @Description: 视频见证
 */
public class Message60005 implements IMessageHandler {


    @Override
    public String handlerMessage(Context context, AppMessage message) {

        JSONObject content = message.getContent();
        String json = content.toString();
        // Every key in the content is offered to Gson, so only those matching IntentTransformer
        // fields are kept. TextUtils.isEmpty accepts null, so a getter returning null is rejected
        // the same way as an empty string.
        final IntentTransformer intentTransformer = new Gson().fromJson(json, IntentTransformer.class);
        if (TextUtils.isEmpty(intentTransformer.getUserName())) {
            Logger2.log("Message", "userName不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-60005, "userName不能为空", null);
        }
        if (TextUtils.isEmpty(intentTransformer.getOrgId())) {
            Logger2.log("Message", "orgId不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-60005, "orgId不能为空", null);

        }
        if (TextUtils.isEmpty(intentTransformer.getUrl())) {
            Logger2.log("Message", "url不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-60005, "url不能为空", null);
        }

        if (TextUtils.isEmpty(intentTransformer.getModuleName())) {
            Logger2.log("Message", "moduleName不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-60005, "moduleName不能为空", null);
        }

        // The context must be an Activity both for this cast and for the permission request it
        // receives.
        PermissionManager.getInstance().requestPermissions(
                (Activity) context, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO
                }, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // The launch is posted rather than run inside the callback, so it happens
                        // on the Handler's thread after onGranted returns.
                        Handler h = ThinkiveInitializer.getInstance().getHandler();
                        h.post(new Runnable() {

                            @Override
                            public void run() {
                                //需要跳转Activity的名字
                                String activtyName;
                                // Emptiness is tested first, so equals is never called on a null
                                // video type.
                                if (TextUtils.isEmpty(intentTransformer.getVideoType()))
                                    activtyName = "com.jalvirex.fxc.mobile.video.tchat.video.queue.TChatQueueWitnessActivity";
                                else if (intentTransformer.getVideoType().equals("tchat"))
                                    activtyName = "com.jalvirex.fxc.mobile.video.tchat.video.queue.TChatQueueWitnessActivity";
                                else
                                    activtyName = "com.jalvirex.fxc.mobile.video.tchat.video.queue.TChatQueueWitnessActivity";

                                Intent intent = new Intent();
                                // setClassName with a Context resolves the name inside that
                                // context's own package, so the activity has to be declared in
                                // this app.
                                intent.setClassName(context, activtyName);

                                // putExtra takes the transformer only because IntentTransformer is
                                // Serializable or Parcelable. The launched activity reads it back
                                // under the same DATA key.
                                intent.putExtra(IntentExtraKeys.DATA, intentTransformer);
                                context.startActivity(intent);

                            }

                        });
                    }

                    @Override
                    public void onDenied(String permission) {
                        // Called once for a denied permission. The toast shows its raw permission
                        // string, for example android.permission.CAMERA.
                        String msg = String.format(Locale.getDefault(), "Permission %s has been denied.", permission);
                        ToastUtils.show(context, msg);
                    }
                });

        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
