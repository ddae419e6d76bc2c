/*
 * Holds a download's URL and file name, which the caller sets before adding it. It also holds the
 * byte counts and cancel flag, which the worker writes and the main thread reads; these are
 * volatile so each thread sees the other's latest write. The size setters are package-private, so
 * only this package changes them.
 */
package com.jalvirex.android.base.download;

/**
 * 下载任务
 */
public class DownloadTask {

    private String mUrl;
    private String mName;
    private volatile long mDownloadTotalSize;
    private volatile long mDownloadFinishedSize;
    /**
     * Package-visible so DownloadManager can clear it when a task is added and set it on cancel.
     */
    volatile boolean mCanceled;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public long getDownloadTotalSize() {
        return mDownloadTotalSize;
    }

    void setDownloadTotalSize(long size) {
        mDownloadTotalSize = size;
    }

    public long getDownloadFinishedSize() {
        return mDownloadFinishedSize;
    }

    void setDownloadFinishedSize(long size) {
        mDownloadFinishedSize = size;
    }
}
