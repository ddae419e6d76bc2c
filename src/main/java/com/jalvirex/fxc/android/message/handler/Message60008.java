/*
 * Parses the message's JSON content into an IntentTransformer and checks six of its string fields.
 * If all are present, it requests camera permission and, only when that is granted, posts a launch
 * of FaceVerifyActivity carrying the parsed object. Fields are checked in a fixed order, and each
 * empty one has its own code from -6000801 to -6000806, so only the first gap is reported. The
 * success reply does not wait for the permission result.
 */
package com.jalvirex.fxc.android.message.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.google.gson.Gson;
import com.jalvirex.fxc.android.util.IntentExtraKeys;
import com.jalvirex.fxc.android.util.ToastUtils;
import com.jalvirex.fxc.android.grand.PermissionCallback;
import com.jalvirex.fxc.android.grand.PermissionManager;
import com.jalvirex.fxc.mobile.account.activitys.FaceVerifyActivity;
import com.jalvirex.fxc.mobile.account.entity.IntentTransformer;
import com.jalvirex.fxc.mobile.account.tools.Logger2;

import java.util.Locale;

import org.json.JSONObject;

//实人识别
public class Message60008 implements IMessageHandler {

    /**
     * The context is cast to Activity for the permission request, so callers must pass an
     * Activity; any other Context throws ClassCastException before any reply is built.
     */
    @Override
    public String handlerMessage(final Context context, AppMessage message) {
        JSONObject jsonObject = message.getContent();
        Gson gson = new Gson();
        // Gson fills IntentTransformer from the content's JSON text; keys that match no field are
        // skipped, and absent ones leave the object's defaults for the checks below to judge.
        final IntentTransformer intentTransformer = gson.fromJson(jsonObject.toString(), IntentTransformer.class);

        // TextUtils.isEmpty counts both null and "" as empty, so an absent key and a blank one
        // fail the same way.
        if (TextUtils.isEmpty(intentTransformer.getRequestParam())) {
            Logger2.log("Message", "requestParam不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-6000801, "requestParam不能为空", null);
        }
        if (TextUtils.isEmpty(intentTransformer.getRequestParamFace())) {
            Logger2.log("Message", "requestParamFace不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-6000802, "requestParamFace不能为空", null);
        }
        if (TextUtils.isEmpty(intentTransformer.getRequestParamVideo())) {
            Logger2.log("Message", "requestParamVideo不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-6000803, "requestParamVideo不能为空", null);
        }
        if (TextUtils.isEmpty(intentTransformer.getRequestParamSingle())) {
            Logger2.log("Message", "requestParamSingle不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-6000804, "requestParamSingle不能为空", null);
        }
        if (TextUtils.isEmpty(intentTransformer.getUrl())) {
            Logger2.log("Message", "url不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-6000805, "url不能为空", null);
        }
        if (TextUtils.isEmpty(intentTransformer.getModuleName())) {
            Logger2.log("Message", "moduleName不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-6000806, "moduleName不能为空", null);
        }

        PermissionManager.getInstance().requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, new PermissionCallback() {
            @Override
            public void onGranted() {
                // The launch is posted to the framework handler rather than run inside the
                // permission callback, so startActivity happens later on that handler's thread.
                ThinkiveInitializer.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, FaceVerifyActivity.class);
                        intent.putExtra(IntentExtraKeys.TRANSFORMER,intentTransformer);
                        context.startActivity(intent);
                    }
                });
            }

            @Override
            public void onDenied(String permission) {
                // For example, a denied camera request shows "Permission android.permission.CAMERA
                // has been denied."; the handler still returns code 1.
                String message = String.format(Locale.getDefault(), "Permission %s has been denied.", permission);
                ToastUtils.showToast(context, message);

            }
        });

        // Code 1 comes back whether permission is later granted or denied.
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
