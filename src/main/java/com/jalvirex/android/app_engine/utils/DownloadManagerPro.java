/*
 * Queries the system DownloadManager for one download's byte counts and status, turning a missing
 * row into -1 values. getStatusById is a shortcut that reads only the third slot of
 * getBytesAndStatus.
 */
package com.jalvirex.android.app_engine.utils;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * 查询系统 DownloadManager 中下载任务的状态和进度
 */
public class DownloadManagerPro {

    public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

    private final DownloadManager mDownloadManager;

    public DownloadManagerPro(DownloadManager downloadManager) {
        mDownloadManager = downloadManager;
    }

    /**
     * 下载状态，查不到时为 -1
     */
    public int getStatusById(long downloadId) {
        return getBytesAndStatus(downloadId)[2];
    }

    /**
     * [已下载字节数, 总字节数, 状态]，查不到时为 [-1, -1, -1]
     */
    public int[] getBytesAndStatus(long downloadId) {
        // Slots left at -1 let callers tell an unknown download from one with zero bytes so far.
        int[] bytesAndStatus = new int[] {-1, -1, -1};
        Cursor cursor = null;
        try {
            // Filtering by id yields at most one row, so only the first is read.
            cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
            if (cursor != null && cursor.moveToFirst()) {
                bytesAndStatus[0] = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            // The cursor is closed even when the query or a column read throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return bytesAndStatus;
    }
}
