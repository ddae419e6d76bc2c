/*
 * Checks that an incoming app message carries non-empty userId, idNo, url and jsessionId fields.
 * If one is missing, it returns a framework reply with code -6000701 and a message naming that
 * field; if all are present, it returns code 1. Only the presence of the fields is checked, and
 * their values are not used further.
 */
package com.jalvirex.android.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;

import org.json.JSONObject;

public class Message60007 implements IMessageHandler {
	
	@Override
	public String handlerMessage(Context context, AppMessage message) {
		String errorInfo = null;
		JSONObject jsonObject = message.getContent();
		String userId = jsonObject.optString("userId");
		String  idNo = jsonObject.optString("idNo");
		String	jsessionId = jsonObject.optString("jsessionId");
		String	url = jsonObject.optString("url");

		// The fields are checked in the order userId, idNo, url, jsessionId, so when several are
		// missing only the first one in that order is reported.
		if (TextUtils.isEmpty(userId)) {
			errorInfo = "userId不能为空";
			return MessageManager.getInstance(context).buildMessageReturn(-6000701, errorInfo, null);
		}
		if (TextUtils.isEmpty(idNo)) {
			errorInfo = "idNo不能为空";
			return MessageManager.getInstance(context).buildMessageReturn(-6000701, errorInfo, null);
		}
		if (TextUtils.isEmpty(url)) {
			errorInfo = "url不能为空";
			return MessageManager.getInstance(context).buildMessageReturn(-6000701, errorInfo, null);
		}
		if (TextUtils.isEmpty(jsessionId)) {
			errorInfo = "jsessionId不能为空";
			return MessageManager.getInstance(context).buildMessageReturn(-6000701, errorInfo, null);
		}
		return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
	}
}
