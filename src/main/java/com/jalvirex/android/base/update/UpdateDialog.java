/*
 * Builds a dialog from the UpdateManager's settings and switches between two panels: the
 * description with later and now buttons, and a progress panel with one button. When isForceUpdate
 * is true, back and outside touches can't dismiss the dialog, the later button is hidden and the
 * progress button never closes it. Progress, percent and the button label are written from outside
 * through the getters. This class only reads the label to decide between retry and cancel.
 */
package com.jalvirex.android.base.update;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvirex.mobile.account.R;

/**
 * 版本更新对话框：先显示更新说明，选择立即更新后显示下载进度
 */
public class UpdateDialog {

    private static final String TEXT_RETRY = "重新下载";

    private final UpdateManager mManager;
    private final Dialog mDialog;
    private final View mProgressLayout;
    private final View mButtonsLayout;
    private final TextView mProgressText;
    private final TextView mPercentProgress;
    private final ProgressBar mProgressBar;
    private final Button mDownloadDone;

    public UpdateDialog(UpdateManager manager) {
        mManager = manager;
        mDialog = new Dialog(manager.getContext());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.engine_update_dialog);
        mDialog.setCancelable(!manager.isForceUpdate());

        // Only UPDATE_TYPE_H5 gives the resource title; every other type is shown as a version
        // update.
        String type = manager.getUpdateType() == UpdateManager.UPDATE_TYPE_H5 ? "资源更新" : "版本更新";
        ((TextView) mDialog.findViewById(R.id.tv_update_title)).setText(manager.getAppName() + type);
        ((TextView) mDialog.findViewById(R.id.tv_update_description)).setText(manager.getUpdateDescription());
        mProgressLayout = mDialog.findViewById(R.id.ll_update_progress);
        mButtonsLayout = mDialog.findViewById(R.id.ll_update_buttons);
        mProgressText = (TextView) mDialog.findViewById(R.id.tv_update_progress_text);
        mPercentProgress = (TextView) mDialog.findViewById(R.id.tv_update_percent);
        mProgressBar = (ProgressBar) mDialog.findViewById(R.id.pb_update_progress);
        mDownloadDone = (Button) mDialog.findViewById(R.id.btn_download_done);

        View later = mDialog.findViewById(R.id.btn_update_later);
        later.setVisibility(manager.isForceUpdate() ? View.GONE : View.VISIBLE);
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mManager.updateLater();
            }
        });
        mDialog.findViewById(R.id.btn_update_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the progress panel before the download starts, so the first progress
                // lands on a visible panel.
                setDownloadMode(true);
                mManager.startDownloadTask();
            }
        });
        // 下载失败后按钮为“重新下载”；否则为取消，强制更新时不能取消
        mDownloadDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is the only retry state. When it equals TEXT_RETRY, set from outside
                // after a failure, the click resets it to cancel, clears the progress text and
                // starts again. Any other label is treated as cancel.
                if (TEXT_RETRY.equals(mDownloadDone.getText().toString())) {
                    mDownloadDone.setText("取消");
                    mProgressText.setText("");
                    mManager.startDownloadTask();
                } else if (!mManager.isForceUpdate()) {
                    dismiss();
                    mManager.updateLater();
                }
            }
        });
    }

    /**
     * 下载模式下只显示下载进度
     */
    public void setDownloadMode(boolean isDownloadMode) {
        // The two panels are always opposite: one is visible and the other GONE.
        mProgressLayout.setVisibility(isDownloadMode ? View.VISIBLE : View.GONE);
        mButtonsLayout.setVisibility(isDownloadMode ? View.GONE : View.VISIBLE);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    /**
     * The getters hand out the live views so the owner can update progress while the dialog is
     * showing.
     */
    public TextView getProgressText() {
        return mProgressText;
    }

    public TextView getPercentProgress() {
        return mPercentProgress;
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    public Button getDownloadDone() {
        return mDownloadDone;
    }
}
