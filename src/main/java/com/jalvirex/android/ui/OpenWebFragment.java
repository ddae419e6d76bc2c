/*
 * Routes the web page's messages through OpenMainActivity. A message that needs a permission is
 * parked with the activity and answered with a code-1 return. The activity's stored appMessage,
 * once handed back, runs directly through MessageManager. setOpenDataUrl puts the page address in
 * the arguments under "url".
 */
package com.jalvirex.android.ui;

import android.os.Bundle;

import com.android.thinkive.framework.fragment.BaseWebFragment;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;

import java.util.Arrays;
import java.util.List;

/**
 * The account-opening page in OpenMainActivity. Its web view is named "open", the module the
 * capture screens answer to; the container runs the handlers of the page's messages.
 */
public class OpenWebFragment extends BaseWebFragment {
    /** Messages whose handlers need a runtime permission (see OpenMainActivity.checkPermission). */
    private static final List<Integer> PERMISSION_MESSAGES = Arrays.asList(60002, 60005, 60009, 60015, 600022, 600055);

    /**
     * Replaces any arguments set earlier, so call it before the fragment is added.
     */
    public void setOpenDataUrl(String url) {
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        setArguments(arguments);
    }

    @Override
    public String returnWebViewName() {
        return "open";
    }

    /**
     * A message that needs a permission waits for it: OpenMainActivity asks, and once it is
     * granted its doWork hands the same message back here to run. Other messages answer null, and
     * the container then runs their handler.
     */
    @Override
    public String onMessageReceive(AppMessage message) {
        // The cast requires the host activity to be OpenMainActivity.
        OpenMainActivity host = (OpenMainActivity) getActivity();
        // This is an identity check: only the very object stored in host.appMessage skips the
        // permission step, and an equal copy would be sent for permission again.
        if (message != host.appMessage && PERMISSION_MESSAGES.contains(message.getMsgId())) {
            host.checkPermission(message);
            return MessageManager.getInstance(host).buildMessageReturn(1, null, null);
        }
        return message == host.appMessage ? MessageManager.getInstance(host).callHandler(getWebView(), message) : null;
    }

    public void sendMessageByWebModule(AppMessage message) {
        sendMessageToH5(message);
    }
}
