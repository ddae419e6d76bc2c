/*
 * Lets an activity also act as a framework module that manages an on-screen keyboard service and
 * answers one synchronous query. init must run first: it stores the IAppControl that the message
 * handlers use. After that, message 50210 replaces any current keyboard service with a new one,
 * and 50211 dismisses it. onCallMessage answers 60203 itself with a JSON result and passes every
 * other ID to onMessage.
 */
package com.jalvirex.android.app_engine.basic;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;

import com.jalvirex.adf.tools.ConfigStore;
import com.jalvirex.android.app_engine.basic.common.KeyboardServiceImpl;
import com.jalvirex.android.app_engine.beans.AppMsg;
import com.jalvirex.android.app_engine.engine.TKActivity;
import com.jalvirex.android.app_engine.interfaces.IAppContext;
import com.jalvirex.android.app_engine.interfaces.IAppControl;
import com.jalvirex.android.app_engine.interfaces.IID;
import com.jalvirex.android.app_engine.interfaces.IModule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用界面
 */
public class BasicGeneralActivity extends TKActivity implements IModule {
	private InputMethodManager mInputMethodManager;
	private KeyboardServiceImpl mKeyboardService;
	/**
	 * Latest 50210 message, handed to each new KeyboardServiceImpl; it is stored even when
	 * keyboard type 9 stops the handling early.
	 */
	private AppMsg mLastKeyboardMsg;
	private Handler mHandler;
	private IAppControl mAppControl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mHandler = new Handler();
	}
	
	@Override
	protected void initViews() {
	}
	
	@Override
	protected void findViews() {
	}
	
	@Override
	protected void setListeners() {
	}
	
	@Override
	protected void initData() {
	}
	
	@Override
	public boolean init(IAppContext appContext) {
		// The control interface is stored and false is returned regardless of the lookup's
		// outcome.
		mAppControl = (IAppControl) appContext.queryInterface(this, IID.IID_IAppControl);
		return false;
	}
	
	@Override
	public void onLoad() {
	}
	
	@Override
	public void onUnload() {
	}
	
	@Override
	public void onMessage(AppMsg msg) {
		if (msg == null) return;
		
		// A non-numeric ID leaves msgId at 0, which matches no case, so the message is ignored;
		// for example "abc" gives 0.
		int msgId = 0;
		try {
			msgId = Integer.valueOf(msg.getMsgId());
		} catch (NumberFormatException nfe) {
		}
		
		switch (msgId) {
		case 50210:
			mLastKeyboardMsg = msg;
			JSONObject jsonObj = msg.getMessage();
			// A missing keyboardType counts as 1; type 9 returns before any notification or
			// keyboard change.
			short keyboardType = (short)jsonObj.optInt("keyboardType", 1);
			if (9 == keyboardType) {
				return;
			}
			try {
				// Notifies the module named by "source" with 10009 before showing; if "source" is
				// absent, the JSONException is printed and the keyboard is still shown.
				AppMsg appMsg = new AppMsg(msg.getMessage().getString("source"), "10009", null);
				mAppControl.sendMessage(appMsg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// An existing service is dismissed quietly and replaced, so at most one instance is
			// held at a time.
			if (null != mKeyboardService) {
				mKeyboardService.dismissQuietly();
				mKeyboardService = null;
			}
			mKeyboardService = new KeyboardServiceImpl(this, mAppControl, mLastKeyboardMsg);
			mKeyboardService.show();
			break;
		case 50211:
			// With no active service, 50211 does nothing.
			if (null != mKeyboardService) {
				mKeyboardService.dismiss();
				mKeyboardService = null;
			}
			break;
		}
	}
	
	@Override
	public String onCallMessage(AppMsg msg) {
		// Builds {"error_info":"","error_no":"0","results":[URL_TRADE value from the "system"
		// config]} and returns it as a string.
		if ("60203".equals(msg.getMsgId())) {
			JSONObject result = new JSONObject();
			try {
				result.put("error_info", "");
				result.put("error_no", "0");
				
				JSONArray results = new JSONArray();
				results.put(0, ConfigStore.getConfigValue("system", "URL_TRADE"));
				result.put("results", results);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return result.toString();
		} else {
			// Other IDs are handled asynchronously through onMessage, and the caller receives
			// null.
			onMessage(msg);
		}
		
		return null;
	}
}
