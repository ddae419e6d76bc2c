/*
 * Stand-in for the web-container framework's compatible.DialogFrame (not served): a wait dialog,
 * shown and dismissed on the main thread from any thread.
 */
package com.android.thinkive.framework.compatible;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.thinkive.framework.ThinkiveInitializer;

public class DialogFrame {
    private final Context context;
    private ProgressDialog dialog;

    public DialogFrame(Context context) {
        this.context = context;
    }

    public void waitDialog(final String title, final String message, final boolean cancelable) {
        ThinkiveInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                dialog = ProgressDialog.show(context, title, message, true, cancelable);
            }
        });
    }

    public void unWaitDialog() {
        ThinkiveInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
