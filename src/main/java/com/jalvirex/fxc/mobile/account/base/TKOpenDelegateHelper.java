/*
 * Holds one static Delegate shared across the process; it stays null until the host app assigns
 * it.
 */
package com.jalvirex.fxc.mobile.account.base;

import android.content.Context;

import org.json.JSONObject;

/**
 * The host app sets {@link #delegate} to receive the user actions the account-opening page hands
 * on (message 60099).
 */
public class TKOpenDelegateHelper {
    public static Delegate delegate;

    public interface Delegate {
        void startAction(Context context, JSONObject action);
    }
}
