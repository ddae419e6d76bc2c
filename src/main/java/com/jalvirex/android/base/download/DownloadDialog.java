/*
 * Wraps a non-cancelable progress dialog for a file download, driving an IDownload through one
 * button whose caption doubles as its state. show resets the views and caption; whoever runs the
 * download updates progress and caption through the getters, and the click handler reads the
 * caption back to choose between restart, completion and cancel. Back presses cannot close it, so
 * the button is the only way out.
 */
package com.jalvirex.android.base.download;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvirex.mobile.account.R;

/**
 * 下载进度对话框。按钮：下载中为“取消”，成功后为“完成”，失败后为“重新下载”
 */
public class DownloadDialog {

    private static final String TEXT_CANCEL = "取消";
    private static final String TEXT_DONE = "完成";
    private static final String TEXT_RETRY = "重新下载";

    private final IDownload mDownload;
    private final Dialog mDialog;
    private final TextView mProgressText;
    private final TextView mPercentProgress;
    private final ProgressBar mProgressBar;
    private final Button mDownloadDone;

    public DownloadDialog(Context context, IDownload download) {
        mDownload = download;
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The shared update layout is reused, hiding its description and buttons and showing only
        // the progress section.
        mDialog.setContentView(R.layout.engine_update_dialog);
        mDialog.setCancelable(false);
        ((TextView) mDialog.findViewById(R.id.tv_update_title)).setText("文件下载");
        mDialog.findViewById(R.id.tv_update_description).setVisibility(View.GONE);
        mDialog.findViewById(R.id.ll_update_buttons).setVisibility(View.GONE);
        mDialog.findViewById(R.id.ll_update_progress).setVisibility(View.VISIBLE);
        mProgressText = (TextView) mDialog.findViewById(R.id.tv_update_progress_text);
        mPercentProgress = (TextView) mDialog.findViewById(R.id.tv_update_percent);
        mProgressBar = (ProgressBar) mDialog.findViewById(R.id.pb_update_progress);
        mDownloadDone = (Button) mDialog.findViewById(R.id.btn_download_done);
        mDownloadDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caption is the only state, so captions set elsewhere must match these
                // constants exactly; any other text falls through to cancel.
                String text = mDownloadDone.getText().toString();
                if (TEXT_RETRY.equals(text)) {
                    mDownloadDone.setText(TEXT_CANCEL);
                    mProgressText.setText("");
                    // Retry keeps the dialog open, clears the old message and restarts the
                    // download.
                    mDownload.start();
                } else if (TEXT_DONE.equals(text)) {
                    mDialog.dismiss();
                    // The dialog closes before the IDownload is told, in both the done and cancel
                    // paths.
                    mDownload.onComplete();
                } else {
                    mDialog.dismiss();
                    mDownload.cancel();
                }
            }
        });
    }

    public void show() {
        // Skipping while visible keeps a second show from wiping progress already drawn.
        if (!mDialog.isShowing()) {
            mDownloadDone.setText(TEXT_CANCEL);
            mProgressText.setText("");
            mPercentProgress.setText("");
            mProgressBar.setProgress(0);
            mDialog.show();
        }
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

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
