/*
 * Calls setDialogDismiss on the OpenMainActivity singleton whenever the message arrives; the
 * content is not read and the handler always returns null.
 */
package com.jalvirex.android.message.handler;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.jalvirex.android.ui.OpenMainActivity;

/**
 * 关闭dialog
 */
public class Message60016 implements IMessageHandler{

	@Override
	public String handlerMessage(Context context, AppMessage appMessage) {
		OpenMainActivity.getInstance().setDialogDismiss();
		return null;
	}
}
