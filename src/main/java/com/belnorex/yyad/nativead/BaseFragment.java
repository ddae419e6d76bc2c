/*
 * Gives fragments one progress dialog, created on first use and shown or dismissed on request.
 */
package com.belnorex.yyad.nativead;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnorex.yyad.R;

public class BaseFragment extends Fragment{

    private Dialog progressDialog;

    public void dismissDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Does nothing without an activity; otherwise the work runs on the UI thread, so this may be
     * called from any thread.
     */
    public void showDialog() {
        final Activity activity = getActivity();
        if(activity == null){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built once and reused, and the isShowing check below keeps repeated calls from
                // showing it twice.
                if (progressDialog == null) {
                    progressDialog = new Dialog(activity, R.style.progressDialog);
                    progressDialog.setCancelable(true);
                    progressDialog.setContentView(R.layout.ad_progress_dialog_content);
                }

                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }
}
