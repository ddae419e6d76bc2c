/*
 * Eagerly created singleton holding one byte array reference.
 */
package com.jalvirex.mobile.account.base;

/**
 * Process-wide state of the capture screens: the JPEG bytes of the last photo taken, which the
 * camera views store and the calling screens read.
 */
public class State {
    private static final State STATE = new State();

    private byte[] byteImage;

    public static State getState() {
        return STATE;
    }

    public byte[] getByteImage() {
        return byteImage;
    }

    /**
     * Keeps the array itself, not a copy, so later changes by the caller show through.
     */
    public void setByteImage(byte[] byteImage) {
        this.byteImage = byteImage;
    }
}
