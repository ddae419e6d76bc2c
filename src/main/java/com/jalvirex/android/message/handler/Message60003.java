/*
 * Checks rodam, key and userId, then builds a CertificateManager from the LICENSE system config
 * value. It asks that manager's createP10 for a request for userId, with SHA256WithRSA and a size
 * of 2048. The reply is a one-element array holding code, pkcs10 and r.
 */
package com.jalvirex.android.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.util.Log;
import com.jalvirex.mobile.account.base.utils.EncrUtil;
import com.jalvirex.mobile.account.certificate.CertificateManager;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 生成公钥
 * 
 */
public class Message60003 implements IMessageHandler {

	@Override
	public String handlerMessage(Context context, AppMessage appMessage) {
		JSONObject content = appMessage.getContent();
        // This handler reads the random value under "rodam", whereas the photo handlers read it
        // under "r". The reply returns it as "r".
        String rodam = content.optString("rodam");
		String key = content.optString("key");
		String userId = content.optString("userId");

		if (TextUtils.isEmpty(rodam)) {
			return MessageManager.getInstance(context).buildMessageReturn(-6000301, "rodam不能为空", null);

		} else if (TextUtils.isEmpty(key)) {
			return MessageManager.getInstance(context).buildMessageReturn(-6000302, "key不能为空", null);

		} else if (TextUtils.isEmpty(userId)) {
			return MessageManager.getInstance(context).buildMessageReturn(-6000303, "userId不能为空", null);

		} else {
			String lic = ConfigManager.getInstance(context).getSystemConfigValue(
					"LICENSE");
			CertificateManager certificateManager = CertificateManager.getInstance(
					context, lic);
			// This stays null if createP10 throws one of the four caught exceptions. Those are
			// only printed, so the reply still has code 1, and the null pkcs10 is dropped by
			// JSONObject.put.
			String pkCS10 = null;
			try {
				pkCS10 = certificateManager.createP10(context, userId,
						"SHA256WithRSA", 2048);
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchProviderException e) {
				e.printStackTrace();
			} catch (SignatureException e) {
				e.printStackTrace();
			}
			
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			try {
				// This is the same EncrUtil.encode(rodam, key) value that the photo handlers send
				// as the md5 extra.
				jsonObject.put("code", EncrUtil.encode(rodam, key));
				jsonObject.put("pkcs10", pkCS10);
				jsonObject.put("r", rodam);
				jsonArray.put(jsonObject);
			} catch (JSONException e1) {
			    Log.d("创建公私钥调用结果异常");
			}

			return MessageManager.getInstance(context).buildMessageReturn(1, null, jsonArray);
		}
	}

}
