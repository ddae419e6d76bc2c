/*
 * Validates a photo request from the message content and, when all required fields are present,
 * starts IdentityPhotoActivity in a new task with the values copied into extras, returning code 1.
 * Each missing field returns its own negative code, checked in the order below, so only the first
 * problem is reported.
 */
package com.jalvirex.android.message.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.mobile.account.activitys.IdentityPhotoActivity;
import com.jalvirex.mobile.account.base.utils.EncrUtil;

import org.json.JSONObject;

/**
 * 调起拍照功能
 */
public class Message60013 implements IMessageHandler {

	@Override
	public String handlerMessage(Context context, AppMessage appMessage) {
		//获取请求参数
		JSONObject jsonObject = appMessage.getContent();
		//获取请求参数值
		String type = jsonObject.optString("photoType");
		String source = jsonObject.optString("action");
		String uuid = jsonObject.optString("uuid");
		String userId = jsonObject.optString("userId");
		String random = jsonObject.optString("r");
		String key = jsonObject.optString("key");
		// md5 is computed from r and key before any field is checked, so it is produced even for
		// requests rejected below; key, needUpload and jsessionId are never validated.
		String md5 = EncrUtil.encode(random, key);
		String imgType = jsonObject.optString("imgType");
		String url = jsonObject.optString("url");
		String funcNo = jsonObject.optString("funcNum");
		String needUpload = jsonObject.optString("needUpload");
		String jsessionid = jsonObject.optString("jsessionId");
		if(TextUtils.isEmpty(uuid)){
			return MessageManager.getInstance(context).buildMessageReturn(-6001301, "uuid不能为空", null);
		}
		if(TextUtils.isEmpty(userId)){
			return MessageManager.getInstance(context).buildMessageReturn(-6001302, "userId不能为空", null);
		}
		if(TextUtils.isEmpty(random)){
			return MessageManager.getInstance(context).buildMessageReturn(-6001303, "rodam不能为空", null);
		}
		if(TextUtils.isEmpty(imgType)){
			return MessageManager.getInstance(context).buildMessageReturn(-6001304, "imgType不能为空", null);
		}
		if(TextUtils.isEmpty(funcNo)){
			return MessageManager.getInstance(context).buildMessageReturn(-6001305, "funcNo不能为空", null);
		}
		if(TextUtils.isEmpty(type)){
			return MessageManager.getInstance(context).buildMessageReturn(-6001306, "type不能为空", null);
		}
		if(TextUtils.isEmpty(source)){
			return MessageManager.getInstance(context).buildMessageReturn(-6001307, "source不能为空", null);
		}
		if(TextUtils.isEmpty(url)){
			return MessageManager.getInstance(context).buildMessageReturn(-6001308, "url不能为空", null);
		}
		// action must be exactly pai or phone; any other non-empty value gets -6001309.
		if(!source.equals("pai") && !source.equals("phone")){
			return MessageManager.getInstance(context).buildMessageReturn(-6001309, "选择照片选项不能为空", null);
		}
		// 拍照与相册选择对应的相机类型
		int cameraType;
		// pai selects the first camera type value and phone the second; IdentityPhotoActivity
		// receives it as CAMERA_TYPE.
		if(source.equals("pai")){
			cameraType = 8437760;
		}else{
			cameraType = 8437761;
		}
		//跳转拍照界面
		Intent intent = new Intent(context, IdentityPhotoActivity.class);
		intent.putExtra("CAMERA_TYPE", cameraType);
		// Several extras are renamed on the way: userId becomes user_id, r becomes rodam, imgType
		// becomes img_type and jsessionId becomes jsessionid, so the activity must read these
		// names.
		intent.putExtra("uuid", uuid);
		intent.putExtra("user_id", userId);
		intent.putExtra("rodam", random);
		intent.putExtra("md5", md5);
		intent.putExtra("img_type", imgType);
		intent.putExtra("url", url);
		intent.putExtra("jsessionid", jsessionid);
		intent.putExtra("funcNo", funcNo);
		intent.putExtra("needUpload", needUpload);
		//跳转activity
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// NEW_TASK lets the activity start from a Context that is not an Activity.
		context.startActivity(intent);
		return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
	}

}
