package com.jalvirex.android.app_engine.engine;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalvirex.adf.core.CoreApplication;
import com.jalvirex.adf.log.Logger;
import com.jalvirex.android.app_engine.beans.AppMsg;
import com.jalvirex.android.app_engine.beans.ModuleBean;
import com.jalvirex.android.app_engine.utils.ScreenUtils;
import com.jalvirex.android.app_engine.utils.StringUtils;

import org.json.JSONObject;

/**
 * 消息中心业务处理
 * 
 * 监听消息，并作出对应的处理
 * 
 */
public class EngineMsgService {
	
	private AppEngine mEngine;
	private CoreApplication mApplication;

	
	protected EngineMsgService(AppEngine engine) {
		this.mEngine = engine;
		mApplication = (CoreApplication) engine.getApplication();
	}

	/**
	 * 应用引擎消息监听事件处理
	 * @param msg
	 */
	public void onMessage(AppMsg msg) {

		int msgId = 0;
		try {
			// A missing or non-numeric id throws NumberFormatException, and the message is
			// dropped.
			msgId = Integer.valueOf(msg.getMsgId());
		} catch (NumberFormatException e) {
			return;
		}

		JSONObject body = msg.getMessage();
		String moduleName = msg.getModuleName();

		// Unknown ids are ignored. 1000 uses the message's module name rather than its body.
		switch (msgId) {
			case 1003 : // 设置输入法显示模式
				/* body：
				 * {
				 *  "type":"adjustResize|adjustPan|adjustUnspecified|stateAlwaysHidden|stateHidden|stateVisible|数字"
				 * }*/
				onMsgSetSoftInputMode(body);
				break;
			case 1001 : // 开启或关闭侧滑菜单
				/*
				 * body：
				 * {
				 *  "type":"open|close"//open/close
				 *  "menu":"left|right"
				 * }*/
				onMsgSwitchSlideMenu(body);
				break;
				
			case 1002 : // 开启或关闭侧导航栏菜单
				/*
				 * body：
				 * {
				 *  "type":"open|close"//open/close
				 * }*/
				onMsgSwitchNavigationMenu(body);
				break;
				
			case 1004: // 设置 后退键 事件处理者
				/* body：
				 * {
				 *  "backKeyHandler":"engine/module/none",// engine 应用引擎 module 模块 none 禁用返回键
				 *  "text": "提示文本",//engine 模式下 退出程序提示
				 * }*/
				onMsgSetBackKeyHandler(body);
				break;
			case 1005 :
				/*
				 * body：
				 * {
				 *  "type": 0/1,//0 短提示 1长提示
				 *  "content": "要显示的信息 必填"
				 * }
				 *
				 * */
				onShowToast(body);
				break;
			case 1006 :
				((CoreApplication) mEngine.getApplication()).exit();
				break;
			case 1000 : // 打开模块
				onMsgOpenModule(moduleName);
				break;
			case 1007:
				onMsgSetNonInterceptArea(body);
				break;
		}
	}

	private void onMsgSetNonInterceptArea(JSONObject body) {
		if(body == null) return;

		// optLong drops fractions before the dp conversion, so 12.7 becomes 12. Missing keys give
		// 0.
		float left = body.optLong("left",0);
		float top = body.optLong("top",0);
		float right = body.optLong("right",0);
		float bottom = body.optLong("bottom",0);

		float left_px = ScreenUtils.dpToPx(mEngine,left);
		float top_px = ScreenUtils.dpToPx(mEngine,top);
		float right_px = ScreenUtils.dpToPx(mEngine,right);
		float bottom_px = ScreenUtils.dpToPx(mEngine,bottom);


		// Updates the slide menu's existing non-intercept area in place.
		mEngine.getSlideMenu().getNonInterceptArea().set(left_px,top_px,right_px,bottom_px);

	}

	/**
	 * 应用引擎Toast提示
	 * @param body
	 */
	private void onShowToast(JSONObject body) {
		if(body == null) return;
		// Any type other than 0 gives a long toast.
		int type = body.optInt("type",0);
		String content = body.optString("content");
		// Blank content shows nothing.
		if(StringUtils.isBlank(content)){
			return;
		}

		Toast.makeText(mEngine,content,type==0?Toast.LENGTH_SHORT:Toast.LENGTH_LONG).show();


	}

	/**
	 * 设置 backKeyHandler 事件
	 * @param body
	 */
	private void onMsgSetBackKeyHandler(JSONObject body) {
		if(body == null) return;
		// Unrecognized handler values are ignored and leave the current handler.
		String backKeyHandler = body.optString("backKeyHandler","");
		String text = body.optString("text","");

		if("engine".equals(backKeyHandler)){ //设置 应用 引擎
			mEngine.setBackKeyHandler(backKeyHandler);
			// The hint is only taken in engine mode. Blank text keeps the previous hint.
			if(!StringUtils.isBlank(text)){
				mEngine.setExitAppHint(text);
			}
		} else if("none".equals(backKeyHandler) || "module".equals(backKeyHandler)){
			mEngine.setBackKeyHandler(backKeyHandler);
		}
	}

	/**
	 * 打开模块 Activity 跳转
	 * @param moduleName 模块名
	 */
	private void onMsgOpenModule(String moduleName) {
		// Unknown module names are ignored.
		if (!mEngine.getModuleDefineMap().containsKey(moduleName)) {
			return;
		}
		ModuleBean moduleBean = mEngine.getModuleDefineMap().get(moduleName);
		// 如果模块类型为 native 并且 此模块是独立的Activity，则打开新Activity
		if (moduleBean != null && 2 == moduleBean.getCategory()) {
			Class cls = null;
			try {
				cls = Class.forName(mEngine.getModuleDefineMap().get(moduleName).getCls());
				Intent intent = new Intent(mEngine, cls);
				mEngine.startActivity(intent);
			} catch (ClassNotFoundException e) {
				Logger.info(MessageService.class, "未找到对应的Activity: " + moduleName);
			}

		} else { // 模块为局部刷新或者Fragment Class
			mEngine.getSlideMenu().close(false);
			mEngine.getMenu().setButtonCheckedByModule(moduleName);
		}
	}

	/**
	 * 处理开启或关闭侧划菜单消息
	 * @param params 消息参数 <br />
	 * 					type : 开启或关闭 <br />
	 * 					menu : 菜单类型（左 或 右）
	 */
	private void onMsgSwitchSlideMenu(JSONObject params){
		if(params == null) return;
		try {
			String type = params.optString("type","");
			// menu defaults to left. "open" with any other menu value does nothing, and "close"
			// ignores menu.
			String menu = params.optString("menu","left");
			
			if(type.equals("open") && menu.equals("left")){
				mEngine.getSlideMenu().open(false, true);
			}else if(type.equals("open") && menu.equals("right")){
				mEngine.getSlideMenu().open(true, true);
			}else if(type.equals("close")){
				mEngine.getSlideMenu().close(true);
			}
		} catch (Exception e) {
			Logger.info(MessageService.class, "消息1001处理异常: " + e.getMessage());
		}
	}
	
	/**
	 * 处理开启或关闭导航栏菜单消息
	 * @param params 消息参数 <br />
	 * 					type : 开启或关闭 <br />
	 */
	private void onMsgSwitchNavigationMenu(JSONObject params){
		if(params ==null) return;
		try {
			String type = params.optString("type","");
			// The menu bar is shown or hidden; other type values leave it unchanged.
			if(type.equals("open")){
				mEngine.getMenu().getMenuBar().setVisibility(View.VISIBLE);
			}else if(type.equals("close")){
				mEngine.getMenu().getMenuBar().setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Logger.info(MessageService.class, "消息1002处理异常: " + e.getMessage());
		}
	}
	
	/**
	 * 处理设置输入法显示方式
	 * @param params 消息参数 <br />
	 * 					type : 模式名称（adjustResize、adjustPan、adjustUnspecified、stateAlwaysHidden、stateHidden、stateVisible），
	 * 					或直接传入 softInputMode 的数值 <br />
	 */
	private void onMsgSetSoftInputMode(JSONObject params){
		if(params == null) return;
		try {
			String type = params.optString("type","");
			Window window = mEngine.getWindow();
			if(type.equals("adjustResize")){
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);	//SOFT_INPUT_ADJUST_RESIZE Window resizes, shrinking visible content to fit the soft input area
			}else if(type.equals("adjustPan")){
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);	//SOFT_INPUT_ADJUST_PAN Window is not resized to make room for the soft input area occupies; instead, visible content is panned as needed to ensure the current input focus is visible. 
			}else if(type.equals("adjustUnspecified")){
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);	//SOFT_INPUT_ADJUST_UNSPECIFIED Do not ensure which behavior should be applied to the soft input area, so that the system gets to choose the behavior as appropriate, based on whether it determines the window contents will be visible enough or not as needed.
			}else if(type.equals("stateAlwaysHidden")){
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	//SOFT_INPUT_STATE_ALWAYS_HIDDEN Always hide the soft input area when the window receives focus.
			}else if(type.equals("stateHidden")){
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);	//SOFT_INPUT_STATE_HIDDEN Hide any soft input area when the window becomes focused.
			}else if(type.equals("stateVisible")){
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);	//SOFT_INPUT_STATE_VISIBLE Make the soft input area visible when appropriate for navigating the window.
			} 
			
			// This parse always runs. For a mode name it fails and the named mode set above stays;
			// a numeric string is applied as the raw softInputMode value.
			try {
				window.setSoftInputMode(Integer.valueOf(type));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			Logger.info(MessageService.class, "消息1003处理异常: " + e.getMessage());
		}
	}

}
