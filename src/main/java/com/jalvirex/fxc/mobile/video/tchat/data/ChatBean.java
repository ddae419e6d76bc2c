/*
 * Plain data holder for one chat message: sender and recipient ids, a secret flag and text
 * content. Defaults are ids of 0, false and an empty string, so content is null only if setContent
 * or the four-argument constructor passes null.
 */
package com.jalvirex.fxc.mobile.video.tchat.data;

public class ChatBean {
    private int fromUserid = 0;
    private int toUserid = 0;
    private boolean bSecret = false;
    private String content = "";

    public ChatBean() {
    }

    public ChatBean(int fromUserid, int toUserid, boolean bSecret, String content) {
        this.fromUserid = fromUserid;
        this.toUserid = toUserid;
        this.bSecret = bSecret;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public int getFromUserid() {
        return fromUserid;
    }

    public int getToUserid() {
        return toUserid;
    }

    public boolean isbSecret() {
        return bSecret;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFromUserid(int fromUserid) {
        this.fromUserid = fromUserid;
    }

    public void setToUserid(int toUserid) {
        this.toUserid = toUserid;
    }

    public void setbSecret(boolean bSecret) {
        this.bSecret = bSecret;
    }
}
