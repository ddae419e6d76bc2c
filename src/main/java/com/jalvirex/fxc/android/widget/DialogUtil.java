/*
 * Wraps an OnDialogKeyListener as CommonDialog's static listener, replacing any set before, and
 * passes dialogs straight to CommonDialog. l is called on every click, so it must not be null.
 */
package com.jalvirex.fxc.android.widget;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * {@link CommonDialog} whose listener gets the button as a key: 24 confirm, 25 cancel.
 */
public class DialogUtil {
    public interface OnDialogKeyListener {
        boolean onKey(DialogInterface dialog, int keyCode);
    }

    public static void setOnKeyListener(final OnDialogKeyListener l) {
        CommonDialog.setOnDialogClickListener(new CommonDialog.OnDialogClickListener() {
            public boolean onButtonClick(DialogInterface dialog, int which) {
                return l.onKey(dialog, which);
            }
        });
    }

    public static void showDialog(Activity activity, String message, String positive, String negative) {
        CommonDialog.showDialog(activity, message, positive, negative);
    }
}
