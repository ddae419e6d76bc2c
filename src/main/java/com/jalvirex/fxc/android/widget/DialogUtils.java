/*
 * Adapts CommonDialog's button callback to OnItemClickListener and passes showDialog straight
 * through; the button value arrives as the position with no change.
 */
package com.jalvirex.fxc.android.widget;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * {@link CommonDialog} whose listener gets the button as a position: 24 confirm, 25 cancel.
 */
public class DialogUtils {
    public interface OnItemClickListener {
        boolean onItemClick(DialogInterface dialog, int position);
    }

    /**
     * Registers through a static CommonDialog method, not on a particular dialog; the listener's
     * boolean is returned to CommonDialog unchanged.
     */
    public static void setOnItemClickListener(final OnItemClickListener l) {
        CommonDialog.setOnDialogClickListener(new CommonDialog.OnDialogClickListener() {
            public boolean onButtonClick(DialogInterface dialog, int which) {
                return l.onItemClick(dialog, which);
            }
        });
    }

    public static void showDialog(Activity activity, String message, String positive, String negative) {
        CommonDialog.showDialog(activity, message, positive, negative);
    }
}
