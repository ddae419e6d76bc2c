/*
 * Runs each download on one of two pooled worker threads, streaming the URL into a .tmp file in
 * the external storage folder and renaming it to the task's name once it is complete. Every
 * listener call is posted to the main thread through one Handler, so callbacks arrive there in the
 * order the worker posted them. Cancelling only sets a volatile flag on the task. The worker sees
 * the flag before its next read, deletes the partial file and reports onDownloadCanceled.
 */
package com.jalvirex.android.base.download;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.jalvirex.adf.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载任务管理：在后台线程把 URL 下载到外部存储的 jalvirex 目录，状态在主线程回调
 */
public class DownloadManager {

    private static final String DOWNLOAD_FOLDER_NAME = "jalvirex";

    private static DownloadManager sInstance;

    /**
     * At most two downloads run at once; tasks added beyond that wait in the pool's queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Lazily creates the single instance; it is synchronized so two threads can't each create one.
     */
    public static synchronized DownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadManager();
        }
        return sInstance;
    }

    /**
     * 添加下载任务；URL 格式错误时抛出 MalformedURLException
     */
    public void addDownloadTask(final DownloadTask task, final DownloadListener listener) throws MalformedURLException {
        // The URL is parsed here, on the caller's thread, so a bad URL throws before anything is
        // queued.
        final URL url = new URL(task.getUrl());
        // Clearing the flag lets a task that was cancelled earlier be added again.
        task.mCanceled = false;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                download(url, task, listener);
            }
        });
    }

    public void cancelDownload(DownloadTask task) {
        if (task != null) {
            task.mCanceled = true;
        }
    }

    private void download(URL url, final DownloadTask task, final DownloadListener listener) {
        File folder = new File(Environment.getExternalStorageDirectory(), DOWNLOAD_FOLDER_NAME);
        folder.mkdirs();
        // Data goes to name.tmp first, so a file under the final name only appears after a full
        // download.
        File tempFile = new File(folder, task.getName() + ".tmp");
        HttpURLConnection conn = null;
        try {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadStart(task);
                }
            });
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200 becomes an IOException and takes the failure path below.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("状态码：" + conn.getResponseCode());
            }
            // getContentLength returns -1 when the server sends no length, and that -1 is then the
            // reported total.
            task.setDownloadTotalSize(conn.getContentLength());
            task.setDownloadFinishedSize(0);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tempFile);
            try {
                byte[] buffer = new byte[8192];
                int len;
                // The flag is checked before each read, so a cancel stops the loop once the chunk
                // being read has been written.
                while (!task.mCanceled && (len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    task.setDownloadFinishedSize(task.getDownloadFinishedSize() + len);
                    // One update is posted per chunk. The runnable reads the sizes when it runs,
                    // so it may report a later count than the one at posting time. A
                    // 1,048,576-byte file gives at least 128 updates.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadUpdated(task, task.getDownloadTotalSize(), task.getDownloadFinishedSize());
                        }
                    });
                }
            } finally {
                in.close();
                out.close();
            }
            if (task.mCanceled) {
                tempFile.delete();
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadCanceled(task);
                    }
                });
                return;
            }
            // renameTo returns false instead of throwing, so a failed rename is turned into an
            // IOException, which deletes the temp file and reports onDownloadFailed.
            if (!tempFile.renameTo(new File(folder, task.getName()))) {
                throw new IOException("保存文件失败：" + task.getName());
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadSuccess(task);
                }
            });
        } catch (IOException e) {
            Logger.info(DownloadManager.class, "下载失败：" + task.getUrl(), e);
            tempFile.delete();
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadFailed(task);
                }
            });
        } finally {
            // conn is still null if the code failed before openConnection returned, hence the
            // check.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}
