/*
 * Declares start, cancel and onComplete with no arguments or results; implementations decide what
 * each does.
 */
package com.jalvirex.android.base.download;

/**
 * 下载对话框对下载的控制
 */
public interface IDownload {

    void start();

    void cancel();

    void onComplete();
}
