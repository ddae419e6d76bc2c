/*
 * Stand-in for the web-container framework's message.AppMessage (not served): a numbered message
 * with JSON content, between a page and the native code.
 */
package com.android.thinkive.framework.message;

import org.json.JSONObject;

public class AppMessage {
    private final String moduleName;
    private final String childModuleName;
    private final int msgId;
    private final JSONObject content;

    public AppMessage(int msgId, JSONObject content) {
        this(null, null, msgId, content);
    }

    public AppMessage(String moduleName, int msgId, JSONObject content) {
        this(moduleName, null, msgId, content);
    }

    public AppMessage(String moduleName, String childModuleName, int msgId, JSONObject content) {
        this.moduleName = moduleName;
        this.childModuleName = childModuleName;
        this.msgId = msgId;
        this.content = content == null ? new JSONObject() : content;
    }

    public String getModuleName() {
        return moduleName;
    }

    public int getMsgId() {
        return msgId;
    }

    public JSONObject getContent() {
        return content;
    }

    /** The content with funcNo and the module names, as a page receives it. */
    public String toJson() {
        try {
            JSONObject json = new JSONObject(content.toString());
            json.put("funcNo", msgId);
            json.putOpt("moduleName", moduleName);
            json.putOpt("childModuleName", childModuleName);
            return json.toString();
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
