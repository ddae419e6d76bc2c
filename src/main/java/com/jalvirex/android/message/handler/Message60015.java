/*
 * Starts the MyLocation service from the given context when the message arrives, ignoring the
 * message content and returning null; the context is kept in mContext, which is public.
 */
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
	
	 public Context mContext;

	@Override
	public String handlerMessage(Context context, AppMessage appMessage) {
		mContext = context;
		
		Intent intent = new Intent(mContext,MyLocation.class);
		mContext.startService(intent);
		
		return null;
	}
}
