/*
 * Holds the sender id and the raw bytes that TChatSdk received. Only the bytes have a getter; the
 * id appears only in toString.
 */
package com.jalvirex.tchat.event;

/**
 * A buffer another user sent to this one.
 */
public class TransBufferEvent {
    private final int userId;
    private final byte[] buf;

    public TransBufferEvent(int userId, byte[] buf) {
        this.userId = userId;
        this.buf = buf;
    }

    public byte[] getBuf() {
        return buf;
    }

    @Override
    public String toString() {
        // Decodes the bytes with the platform default charset, for logging only.
        return "TransBufferEvent{userId=" + userId + ", buf=" + new String(buf) + "}";
    }
}
