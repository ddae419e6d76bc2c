/*
 * Turns a message carrying telNo and callStatus into a telephone intent. A callStatus of "1" opens
 * the dialer with the number filled in, "2" places the call directly, and any other value is
 * rejected. Replies are JSON strings built with the ERROR_NO and ERROR_INFO keys inherited from
 * BaseMessage. The intent is started through OpenMainActivity.getInstance() rather than through
 * the passed Context.
 */
package com.jalvirex.android.message.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.jalvirex.adf.log.Logger;
import com.jalvirex.adf.tools.Utilities;
import com.jalvirex.android.ui.OpenMainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Message60009 extends BaseMessage  implements IMessageHandler {


        @Override
        public String handlerMessage( Context context,  AppMessage message ) {
            try {
                JSONObject jsonResult = new JSONObject();
                String telNo = message.getContent().optString("telNo");
                String callStatus = message.getContent().optString("callStatus");    /**拨打类型 1进入拨打界面 2 直接拨打电话 */
                // Both fields are required, and an empty value returns ERROR_REQUEST_INVALID
                // before any intent is built.
                if (Utilities.isEmptyAsString(telNo)) {
                    jsonResult.put(ERROR_NO, ERROR_REQUEST_INVALID);
                    jsonResult.put(ERROR_INFO, "手机号码【telNo】不能为空");
                    return jsonResult.toString();
                }
                if (Utilities.isEmptyAsString(callStatus)) {
                    jsonResult.put(ERROR_NO, ERROR_REQUEST_INVALID);
                    jsonResult.put(ERROR_INFO, "拨打类型【callStatus】不能为空，eg: 1进入拨打界面, 2直接拨打电话");
                    return jsonResult.toString();
                }

                Intent intent = new Intent();
                // The raw number is prefixed with the tel scheme without further checks, so telNo
                // 12345 becomes tel:12345.
                Uri data = Uri.parse("tel:" + telNo);
                intent.setData(data);
                if(callStatus.equals("1")){
                    intent.setAction(Intent.ACTION_DIAL);
                }else if(callStatus.equals("2")){
                    intent.setAction(Intent.ACTION_CALL);
                }else{
                    jsonResult.put(ERROR_NO, ERROR_REQUEST_INVALID);
                    jsonResult.put(ERROR_INFO, "拨打类型【callStatus】错误，eg: 1进入拨打界面, 2直接拨打电话");
                    return jsonResult.toString();
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                OpenMainActivity.getInstance().startActivity(intent);

                jsonResult.put(ERROR_NO, SUCCESS);
                jsonResult.put(ERROR_INFO, SUCCESS_INFO);
                return jsonResult.toString();
            }catch (JSONException e) {
                Logger.info(Message60009.class,"解析参数异常");
            }
            return "";
        }
}
