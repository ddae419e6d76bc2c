/*
 * Builds and shows a non-cancelable AlertDialog whose buttons report to one static listener shared
 * by all callers. The listener is copied when the dialog is shown, so setting another one later
 * doesn't change dialogs already open.
 */
package com.jalvirex.fxc.android.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A message dialog with a confirm and an optional cancel button. The listener set last gets
 * {@link #CONFIRM} or {@link #CANCEL}.
 */
public class CommonDialog {
    public static final int CONFIRM = 24;
    public static final int CANCEL = 25;

    public interface OnDialogClickListener {
        boolean onButtonClick(DialogInterface dialog, int which);
    }

    private static OnDialogClickListener listener;

    public static void setOnDialogClickListener(OnDialogClickListener l) {
        listener = l;
    }

    public static AlertDialog showDialog(Activity activity, String message, String positive, String negative) {
        final OnDialogClickListener l = listener;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener set, a click only dismisses the dialog, as AlertDialog
                        // buttons do.
                        if (l != null) l.onButtonClick(dialog, CONFIRM);
                    }
                });
        // A null negative text leaves the dialog with only the confirm button.
        if (negative != null) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (l != null) l.onButtonClick(dialog, CANCEL);
                }
            });
        }
        // Returns the shown dialog so the caller can dismiss it.
        return builder.show();
    }
}
