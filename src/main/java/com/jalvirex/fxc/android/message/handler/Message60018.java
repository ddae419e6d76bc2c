/*
 * Copies the message's copyText value to the system clipboard and confirms with a toast; an empty
 * or missing value shows a toast and returns -60018 instead.
 */
package com.jalvirex.fxc.android.message.handler;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.android.util.ToastUtils;

import org.json.JSONObject;

/**
 * 复制到粘贴板
 */
public class Message60018 implements IMessageHandler {

    @Override
    public String handlerMessage(Context context, AppMessage message) {
        JSONObject jsonObject = message.getContent();

        String copyText = jsonObject.optString("copyText");
        // optString returns "" for a missing key, so absence and an empty string take the same
        // path.
        if (TextUtils.isEmpty(copyText)) {
            ToastUtils.showToast(context, "复制的文本内容为空");
            return MessageManager.getInstance(context).buildMessageReturn(-60018, "复制的文本内容为空", null);
        }
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // setText replaces whatever the clipboard held before.
        cmb.setText(copyText);

        Toast.makeText(context, "内容已复制到剪贴板", Toast.LENGTH_SHORT).show();

        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
