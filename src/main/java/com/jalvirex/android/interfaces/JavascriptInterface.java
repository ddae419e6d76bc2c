/*
 * Extends the base JS bridge only to override its message-id mapping, so that id 50101 is handled
 * as id 1000 while every other id passes through unchanged.
 */
package com.jalvirex.android.interfaces;

import android.content.Context;

import com.jalvirex.android.app_engine.basic.BasicJSInterface;
import com.jalvirex.android.app_engine.interfaces.IAppControl;

public class JavascriptInterface extends BasicJSInterface {

    public JavascriptInterface(Context context, IAppControl appControl) {
        super(context, appControl);
    }

    @Override
    protected String transferMsgId(String msgId) {
        // Comparing from the literal keeps a null id safe: null is returned as given.
        if("50101".equals(msgId)){
            msgId = "1000";
        }
        return msgId;
    }

}
