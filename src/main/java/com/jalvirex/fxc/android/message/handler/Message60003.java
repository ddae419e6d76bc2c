/*
 * Creates a key pair and a PKCS#10 request for userId through a Pkcs10Generator set up with the
 * LICENSE system config value, using SHA256WithRSA and a 2048-bit key. It also derives a code with
 * SignatureCodeBuilder from rodam and key. The reply is a JSON array holding one object with code,
 * pkcs10 and r, where r is rodam echoed back. Inputs are checked in the order rodam, key, userId,
 * and that order decides which error code is returned when several are missing.
 */
package com.jalvirex.fxc.android.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.util.Log;
import com.jalvirex.fxc.mobile.account.base.util.SignatureCodeBuilder;
import com.jalvirex.fxc.mobile.account.certificate.Pkcs10Generator;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建公私钥
 */
public class Message60003 implements IMessageHandler {
    @Override
    public String handlerMessage(Context context, AppMessage message) {
        JSONObject content = message.getContent();
        String rodam = content.optString("rodam");
        String key = content.optString("key");
        final String userId = content.optString("userId");

        if (TextUtils.isEmpty(rodam)) {
            return MessageManager.getInstance(context).buildMessageReturn(-6000301, "rodam不能为空", null);
        }

        if (TextUtils.isEmpty(key)) {
            return MessageManager.getInstance(context).buildMessageReturn(-6000302, "key不能为空", null);
        }

        if (TextUtils.isEmpty(userId)) {
            return MessageManager.getInstance(context).buildMessageReturn(-6000303, "userId不能为空", null);
        }

        // The license string comes from system configuration, not from the message, so every call
        // uses the same value.
        Pkcs10Generator generator = Pkcs10Generator
                .create(context, ConfigManager.getInstance().getSystemConfigValue("LICENSE"));

        String p10 = null;
        // Each checked exception is only printed and leaves p10 null, and the null check below
        // turns that into -6000304. A null result from the generator ends the same way.
        try {
            p10 = generator.generatePkcs10(context, userId, "SHA256WithRSA", 2048);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (SignatureException e) {
            e.printStackTrace();
        }
        if (p10 == null) {
            return MessageManager.getInstance(context).buildMessageReturn(-6000304, "创建公私钥失败", null);
        }

        JSONArray array = new JSONArray();
        JSONObject json = new JSONObject();
        // A JSONException is only logged and the reply is still code 1. Because array.put runs
        // last, a failure here leaves the returned array empty.
        try {
            json.put("code", SignatureCodeBuilder.build(rodam, key));
            json.put("pkcs10", p10);
            json.put("r", rodam);
            array.put(json);
        } catch (JSONException e) {
            Log.d("创建公私钥调用结果异常");
        }


        return MessageManager.getInstance(context).buildMessageReturn(1, null, array);
    }
}
