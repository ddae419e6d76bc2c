/*
 * Keeps one loading dialog per activity and builds it on first use. Subclasses call showLoading
 * and hideLoading around their work. onDestroy dismisses the dialog, so it never outlives the
 * activity.
 */
package com.belnorex.yyad.nativead;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;

import com.belnorex.yyad.R;

/**
 * Activity base of the ad module with one progress dialog for loading.
 */
public class AdBaseActivity extends AppCompatActivity {
    private Dialog loadingDialog;

    public void showLoading() {
        // A call that arrives after finish() does nothing, so no dialog is built for a closing
        // window.
        if (isFinishing()) {
            return;
        }
        // The dialog is built once and then reused, so repeated showLoading calls never stack
        // dialogs.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.progressDialog);
            loadingDialog.setCancelable(true);
            loadingDialog.setContentView(R.layout.ad_progress_dialog_content);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy, so it is gone before the window is torn
        // down.
        hideLoading();
        super.onDestroy();
    }
}
