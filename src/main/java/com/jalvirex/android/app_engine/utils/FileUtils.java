/*
 * Copies asset or disk files to a path, unpacks zip archives, deletes files or whole directory
 * trees and extracts a file name from a URL. Both copy entry points feed one stream copier that
 * creates missing parent directories and overwrites the destination.
 */
package com.jalvirex.android.app_engine.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件工具
 */
public class FileUtils {

    public static void copyAssetFile(Context context, String assetName, String destPath) throws IOException {
        // The asset stream is handed to copy, which closes it.
        copy(context.getAssets().open(assetName), destPath);
    }

    public static void copyFile(String fromPath, String toPath) throws IOException {
        copy(new FileInputStream(fromPath), toPath);
    }

    private static void copy(InputStream in, String destPath) throws IOException {
        File dest = new File(destPath);
        // Creates missing parent folders; a false result because they already exist is ignored.
        dest.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // Both streams are closed whether copying finishes or fails partway; the destination
            // may then hold a partial file.
            in.close();
            out.close();
        }
    }

    /**
     * 把 zip 文件解压到 destDir
     */
    public static void unzipFile(File zipFile, String destDir) throws IOException {
        File dir = new File(destDir);
        ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names are resolved relative to destDir, with parent folders created as
                // entries arrive.
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int len;
                while ((len = zip.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // Closing each entry's output before the next getNextEntry ends that file; the zip
                // stream itself is closed once at the end.
                out.close();
            }
        } finally {
            zip.close();
        }
    }

    /**
     * 删除文件或整个目录
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        // listFiles returns null for plain files and missing paths, which ends the recursion, and
        // children are removed before their directory because delete needs it empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getAbsolutePath());
            }
        }
        // Failures are silent: the boolean result of delete is discarded.
        file.delete();
    }

    /**
     * URL 最后一个 "/" 之后、"?" 之前的部分
     */
    public static String getFileName(String url) {
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }
}
