/*
 * Exposes one entry point, callMessage, to WebView JavaScript. It normalises the JSON argument,
 * reads funcNo, moduleName and childModuleName, and converts funcNo into an internal message ID.
 * Framework IDs use the fixed mapping in transferFrameworkMsg; all others go to the subclass's
 * transferMsgId. The converted ID's MessageService type then decides the route: engine and
 * broadcast messages are sent without a reply, base functions run with the stored Context, and the
 * rest go through callMessage. Subclasses only define the ID conversion.
 */
package com.jalvirex.android.app_engine.basic;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.jalvirex.adf.log.Logger;
import com.jalvirex.android.app_engine.beans.AppMsg;
import com.jalvirex.android.app_engine.engine.MessageService;
import com.jalvirex.android.app_engine.interfaces.IAppControl;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasicJSInterface {
	/**
	 * JS传递过来字段定义
	 */
	public static final String FUNC_NO = "funcNo";
	public static final String MODULE_NAME = "moduleName";
	public static final String CHILD_MODULE_NAME = "childModuleName";
	
	/** 上下文环境 */
	private Context mContext;
	/** 应用框架控制接口 */
	private IAppControl mAppControl;
	
	public BasicJSInterface(Context context, IAppControl appControl) {
		mContext = context;
		mAppControl = appControl;
	}
	
	/**
	 * JS调用Android本地接口方法。<br/>
	 * 参数格式：<br/>
	 * {<br/>
	 * 		moduleName：模块名称<br/>
	 * 		childModuleName：子模块名称<br/>
	 *		funcNo：消息ID<br/>
	 * }<br/>
	 * @param params JSON格式的参数
	 * @return 处理结果
	 */
	@JavascriptInterface
	public final String callMessage(String params) {
		Log.d("devuser", "h5 params = " + params);
		
		String moduleName = "";
		String childModuleName = "";
		String funcNo = "";
		JSONObject msg = null;
		try {
			// Invalid or empty input becomes "{}", so the parse that follows sees valid JSON and
			// any absent fields keep their "" defaults.
			params = formatJsonParam(params);
			msg = new JSONObject(params);
			if (msg == null) {
				return "";
			}
			// isNull treats a missing key and a JSON null alike, so both keep the empty-string
			// default.
			if(!msg.isNull(FUNC_NO)){
				funcNo = msg.optString(FUNC_NO);
			}
			if(!msg.isNull(MODULE_NAME)){
				moduleName = msg.optString(MODULE_NAME);
			}
			if(!msg.isNull(CHILD_MODULE_NAME)){
				childModuleName = msg.optString(CHILD_MODULE_NAME);
			}
		} catch (JSONException e) {
			Logger.info(BasicJSInterface.class,"消息内容解析异常：" + e.getMessage());
		}
		
		
		//转换消息Id
		String msgId = "";
		// The type is looked up again on the converted ID, because conversion can change the
		// route; for example 59000 becomes 1006, and the type of 1006 decides which branch handles
		// it.
		if (MessageService.queryMsgType(funcNo) == MessageService.MSG_TYPE_H5_FRAMEWORK) {
			msgId = transferFrameworkMsg(funcNo);
		} else {
			msgId = transferMsgId(funcNo);
		}
		short msgType = MessageService.queryMsgType(msgId);
		AppMsg appMsg = new AppMsg(moduleName, childModuleName, msgId, msg);

		//根据消息类型进行处理
		switch(msgType){
		case MessageService.MSG_TYPE_ENGINE:
		case MessageService.MSG_TYPE_BROADCAST:
			// Dispatched without waiting for a result, so JavaScript always receives "".
			mAppControl.sendMessage(appMsg);
			return "";
		case MessageService.MSG_TYPE_BASE_FUNCTION:
		case MessageService.MSG_TYPE_BASE_FUNCTION_OPEN_ACC:
			// Only these two types get the Context, passed along with the message.
			return mAppControl.callFunction(mContext,appMsg);
		default:
			// Any other type is answered synchronously, and that result goes back to JavaScript.
			return mAppControl.callMessage(appMsg);
		}
	}
	
	/**
	 * JSON参数格式化，空值或无效JSON转换为"{}"
	 * @param param 原参数
	 * @return 格式化后的参数
	 */
	private String formatJsonParam(String param) {
		// Treats the literal text "undefined" like a missing argument.
		if ("".equals(param) || param == null || "undefined".equals(param)) {
			param = "{}";
		}
		try {
			// Parsed only to validate; the object is discarded and the string is returned.
			new JSONObject(param);
		} catch (JSONException ex) {
			param = "{}";
		}
		
		return param;
	}
	
	/**
	 * Framework消息号转换。<br/>
	 * 原消息号：59000 -> 转换后消息号：1006
	 * 原消息号：59001 -> 转换后消息号：1005
	 * @param msgId 原消息号
	 * @return 转换后的消息号
	 */
	private String transferFrameworkMsg(String msgId) {
		if (msgId.equals("59000")) {
			return "1006";
		} else if (msgId.equals("59001")) {
			return "1005";
		}
		// IDs other than 59000 and 59001 pass through unchanged.
		return msgId;
	}
	
	/**
	 * 实现类实现具体转换逻辑
	 * @param msgId 消息Id
	 * @return msgId 转换后的消息Id
	 */
	protected abstract String transferMsgId(String msgId);
}
