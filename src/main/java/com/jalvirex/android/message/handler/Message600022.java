/*
 * Does the same as Message60002: it checks the required photo fields in a fixed order and returns
 * the code of the first empty one. Otherwise it maps "pai" or "phone" to a camera type and starts
 * CameraActivity in a new task. The message fields become intent extras, and the raw key is
 * replaced by its EncrUtil encoding with r. Success code 1 is returned as soon as the activity is
 * started.
 */
package com.jalvirex.android.message.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.mobile.account.activitys.CameraActivity;
import com.jalvirex.mobile.account.base.utils.EncrUtil;

import org.json.JSONObject;

/**
 * 
 * 开始拍照
 * 
 */
public class Message600022 implements IMessageHandler {

	@Override
	public String handlerMessage(Context context, AppMessage appMessage) {
		JSONObject content = appMessage.getContent();
		String photoType = content.optString("photoType");
		String action = content.optString("action");
		String uuid = content.optString("uuid");
		String userId = content.optString("userId");
        String rodam = content.optString("r");
		String key = content.optString("key");
		
		String businessId = "";
        String businessDesc = "";
        // When these keys are missing, the activity receives empty strings for them.
        if(content.has("business_id")){
            businessId = content.optString("business_id");
        }
        if(content.has("business")){
            businessDesc = content.optString("business");
        }
		
		String imgType = content.optString("imgType");
		// The session suffix is added even when url is empty. The emptiness check below therefore
		// tests the raw url key.
		String url = content.optString("url") + ";jsessionid=" + content.optString("jsessionId");
        String funcNum = content.optString("funcNum");
        String jsessionId = content.optString("jsessionId");
        String clientInfo = content.optString("clientInfo");
		// The value -1 never reaches the intent, because every call that gets past the checks is
		// either "pai" or "phone".
		int actionId = -1;
		// The first empty field ends the call. For example, uuid, userId and r set but imgType
		// empty gives -6000204. The key, jsessionId and clientInfo fields are never checked.
		if(TextUtils.isEmpty(uuid)){
		    return MessageManager.getInstance(context).buildMessageReturn(-6000201, "uuid不能为空", null);
		}else if(TextUtils.isEmpty(userId)){
		    return MessageManager.getInstance(context).buildMessageReturn(-6000202, "userId不能为空", null);
		}else if(TextUtils.isEmpty(rodam)){
		    return MessageManager.getInstance(context).buildMessageReturn(-6000203, "rodam不能为空", null);
		}else if(TextUtils.isEmpty(imgType)){
		    return MessageManager.getInstance(context).buildMessageReturn(-6000204, "imgType不能为空", null);
		}else if(TextUtils.isEmpty(funcNum)){
		    return MessageManager.getInstance(context).buildMessageReturn(-6000205, "funcNo不能为空", null);
		}else if(TextUtils.isEmpty(photoType)){
		    return MessageManager.getInstance(context).buildMessageReturn(-6000206, "type不能为空", null);
		}else if(TextUtils.isEmpty(action)){
            return MessageManager.getInstance(context).buildMessageReturn(-6000207, "source不能为空", null);
        }else if(TextUtils.isEmpty(content.optString("url"))){
            return MessageManager.getInstance(context).buildMessageReturn(-6000208, "url不能为空", null);
        }else if(!action.equals("pai") && !action.equals("phone")){
		    return MessageManager.getInstance(context).buildMessageReturn(-6000208, "选择照片选项不能为空", null);
		}else{
		    // 拍照与从相册选择对应的相机类型
		    if (action.equals("pai")) {
			    actionId = 8437760;

			} else if (action.equals("phone")) {
				actionId = 8437761;

			}
		}
		
		Intent intent = new Intent(context, CameraActivity.class);
		// r arrives as rodam, key signed with r as md5 and userId as user_id.
		intent.putExtra("CAMERA_TYPE", actionId);
        intent.putExtra("uuid", uuid);
        intent.putExtra("user_id", userId);
        intent.putExtra("rodam", rodam);
        intent.putExtra("md5", EncrUtil.encode(rodam, key));
        intent.putExtra("img_type", imgType);
        intent.putExtra("url", url);
        intent.putExtra("business_id", businessId);
        intent.putExtra("business", businessDesc);
        intent.putExtra("jsessionid", jsessionId);
        intent.putExtra("clientinfo", clientInfo);
        intent.putExtra("funcNo", funcNum);
        // This flag is required because the context may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // The reply reports only that the camera was launched, not what the user captured.
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
	}

}
