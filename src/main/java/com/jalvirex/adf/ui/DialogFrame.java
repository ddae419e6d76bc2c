/*
 * Shows an indeterminate progress dialog and a one-button alert on the Context passed in.
 */
package com.jalvirex.adf.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 等待框和提示框。应用内同一时间只有一个等待框，任何 DialogFrame 都能关闭它
 */
public class DialogFrame {

    private static ProgressDialog sWaitDialog;

    private final Context mContext;

    public DialogFrame(Context context) {
        mContext = context;
    }

    public void waitDialog(String title, String message, boolean cancelable) {
        // Any dialog already open is closed first so the static field never loses track of one
        // still showing.
        unWaitDialog();
        sWaitDialog = ProgressDialog.show(mContext, title, message, true, cancelable);
    }

    public void unWaitDialog() {
        if (sWaitDialog != null) {
            if (sWaitDialog.isShowing()) {
                sWaitDialog.dismiss();
            }
            // Cleared even when the dialog was already hidden, so a second call does nothing.
            sWaitDialog = null;
        }
    }

    /**
     * The listener may be null; the OK button then just closes the alert.
     */
    public void alert(String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(mContext).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener).show();
    }
}
