/*
 * Immutable record of one room text message, which TChatSdk posts as a sticky event. It keeps the
 * sender and receiver ids, the SDK's secret flag and the text, exactly as the SDK callback
 * delivered them.
 */
package com.jalvirex.tchat.event;

/**
 * A text message from another user in the room.
 */
public class TextEvent {
    private final int from_userid;
    private final int to_userid;
    private final boolean secret;
    private final String message;

    public TextEvent(int from_userid, int to_userid, boolean secret, String message) {
        this.from_userid = from_userid;
        this.to_userid = to_userid;
        this.secret = secret;
        this.message = message;
    }

    public int getFrom_userid() {
        return from_userid;
    }

    public int getTo_userid() {
        return to_userid;
    }

    public boolean isSecret() {
        return secret;
    }

    public String getMessage() {
        return message;
    }
}
