/*
 * Stores string values as UTF-8 files in one folder, each named by the MD5 of its key, and reads
 * them back whole. Both methods hold the instance lock, so a read never sees a half-done write
 * from this instance. Write failures are only logged, while read failures and missing files return
 * the default value.
 */
package com.jalvirex.adf.core;

import com.jalvirex.adf.log.Logger;
import com.jalvirex.android.app_engine.interfaces.IDiskCache;
import com.jalvirex.android.base.download.util.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 磁盘缓存：每个键一个文件，文件名为键的 MD5
 */
public class DiskCache implements IDiskCache {

    private final File mDir;

    public DiskCache(File dir) {
        mDir = dir;
    }

    @Override
    public synchronized void addFileItem(String key, String value) {
        // The folder is made on each write, since it may not exist yet.
        mDir.mkdirs();
        try {
            // Overwrites any earlier value for the same key. Hashing turns any key into a valid
            // file name of fixed length.
            FileOutputStream out = new FileOutputStream(new File(mDir, MD5.getMD5(key)));
            out.write(value.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            Logger.info(DiskCache.class, "写磁盘缓存失败：" + key, e);
        }
    }

    @Override
    public synchronized Object getFileItem(String key, String defaultValue) {
        File file = new File(mDir, MD5.getMD5(key));
        if (!file.exists()) {
            // A missing file means the key was never stored, and the default comes back unchanged.
            return defaultValue;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // Decoded as UTF-8, matching what addFileItem wrote.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger.info(DiskCache.class, "读磁盘缓存失败：" + key, e);
            return defaultValue;
        }
    }
}
