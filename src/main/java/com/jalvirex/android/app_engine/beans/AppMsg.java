/*
 * Holds one engine message: target module, optional child module, message id and JSON body, with
 * no setters.
 */
package com.jalvirex.android.app_engine.beans;

import org.json.JSONObject;

/**
 * 应用消息
 */
public class AppMsg {

    private String mModuleName;
    private String mChildModuleName;
    private String mMsgId;
    private JSONObject mMessage;

    public AppMsg(String moduleName, String msgId, JSONObject message) {
        // The short form sets the child module to an empty string, not null, so readers need not
        // null-check it.
        this(moduleName, "", msgId, message);
    }

    public AppMsg(String moduleName, String childModuleName, String msgId, JSONObject message) {
        mModuleName = moduleName;
        mChildModuleName = childModuleName;
        mMsgId = msgId;
        mMessage = message;
    }

    public String getModuleName() {
        return mModuleName;
    }

    public String getChildModuleName() {
        return mChildModuleName;
    }

    public String getMsgId() {
        return mMsgId;
    }

    /**
     * The JSON body is returned as stored and may be null.
     */
    public JSONObject getMessage() {
        return mMessage;
    }
}
