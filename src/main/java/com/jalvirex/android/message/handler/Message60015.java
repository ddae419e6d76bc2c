package com.jalvirex.android.message.handler;

import android.content.Context;
import android.content.Intent;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.jalvirex.mobile.account.service.MyLocation;

/**
 * 开启app后台定位
 */
public class Message60015 extends BaseMessage implements IMessageHandler {
	
	 public Context m_context;

	@Override
	public String handlerMessage(Context context, AppMessage appMessage) {
		String msg = null;
		m_context = context;
		
		Intent intent = new Intent(m_context,MyLocation.class);
		m_context.startService(intent);
		
		return msg;
	}
}
