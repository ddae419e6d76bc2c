/*
 * Each callback receives the task itself; onDownloadUpdated also gets the total and finished byte
 * counts read from it. DownloadManager posts every call to the main thread.
 */
package com.jalvirex.android.base.download;

/**
 * 下载任务状态回调，在主线程调用
 */
public interface DownloadListener {

    void onDownloadStart(DownloadTask task);

    void onDownloadUpdated(DownloadTask task, long totalBytes, long currentBytes);

    void onDownloadPaused(DownloadTask task);

    void onDownloadResumed(DownloadTask task);

    void onDownloadSuccess(DownloadTask task);

    void onDownloadCanceled(DownloadTask task);

    void onDownloadFailed(DownloadTask task);

    void onDownloadRetry(DownloadTask task);
}
