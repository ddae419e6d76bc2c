/*
 * File helpers that return null or an empty string, rather than throwing, on the failures they
 * check. createFile and createDir prepare paths on disk. getRealPathFromURI turns a file or
 * content Uri into a filesystem path string.
 */
package com.lormevio.stock.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class FileUtil {

    public static boolean isFileExists(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        return true;
    }

    public static File createFile(String filePath) {
        if (StringUtils.isBlank(filePath)) {
            return null;
        }
        //create file
        File file = new File(filePath);
        // An existing file at the path is deleted first, and a failed delete gives null.
        if (isFileExists(file)) {
            if (!file.delete()) {
                return null;
            }
        }
        // Missing parent directories are created, but the file itself is not. The returned File
        // does not exist yet, and the caller creates it.
        File parent = file.getParentFile();
        if (!parent.exists()) {
            if (!parent.mkdirs()) {
                return null;
            }
        }
        return file;
    }

    public static File createDir(String dirPath) {
        if (StringUtils.isBlank(dirPath)) {
            return null;
        }
        File file = new File(dirPath);
        // An existing path is returned as it is, even if it names a file rather than a directory.
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return null;
            }
        }
        return file;
    }

    public static String getRealPathFromURI(Context context, Uri contentUri) {
        String real_path = "";
        if (context == null || contentUri == null) {
            return real_path;
        }
        if (contentUri.toString().startsWith("file:///")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(contentUri.getPath(), options);
            return contentUri.getPath();
        }

        String[] proj = {MediaStore.Images.Media.DATA};
        // Other Uris are resolved through the DATA column of the content resolver. No cursor, no
        // row or no such column leaves the result as "".
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(proj[0]);
                if (column_index >= 0) {
                    // The value in the column can itself be null.
                    real_path = cursor.getString(column_index);
                }
            }
            cursor.close();
        }
        return real_path;
    }
}
