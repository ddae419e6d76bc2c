/*
 * Converts images between Bitmap, Base64 text and JPEG files, and resolves a file or content Uri
 * to a file system path. Encoding and saving both compress at JPEG quality 100. Decoding goes
 * through Android's Base64 and BitmapFactory.
 */
package com.jalvirex.fxc.mobile.account.tools;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 将bitmap转换为base64
 * 将base64转化为bitmap
 */
public class BitmapUtils {

    /**
     *  func:base64编码转化为bitmap文件
     */
    public static Bitmap decodeBitmap(String base64Param) {
        // Base64.DEFAULT accepts line-wrapped input; malformed Base64 throws
        // IllegalArgumentException, and bytes that are not an image make BitmapFactory return
        // null.
        byte[] base64 = Base64.decode(base64Param, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(base64, 0, base64.length);
        return bitmap;
    }

    /**
     * desc：从Uri中解析出需要上传的图片的路径
     */
    public static String getImagePath(Context context, Uri uri) {
        String path  = null ;
        try {
            // A file Uri already carries the path; any other scheme is looked up in the MediaStore
            // DATA column, which requires the context to be an Activity.
            if (uri.getScheme().equals("file")) {
                path = uri.getPath();
                return path;
            }
            String[] proj = {MediaStore.Images.Media.DATA};
            Activity activity = (Activity) context;
            Cursor cursor = activity.managedQuery(uri, proj, null, null, null);
            // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent;
            // that is caught below and null is returned.
            int colum_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row of the result is read.
            cursor.moveToFirst();
            path = cursor.getString(colum_index);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * 将bitmap转化为base64
     */
public static String encodeBitmapToBase64(Bitmap photo) {
    String imageBase64 = null;
    ByteArrayOutputStream byteArrayOutputStream = null;
    try {
        if (photo != null) {
            byteArrayOutputStream = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting, and NO_WRAP gives a single line with no
            // breaks; a null photo makes the method return null.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            imageBase64 = android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
        }
    } finally {
        try {
            if (byteArrayOutputStream != null) {
                byteArrayOutputStream.flush();
                byteArrayOutputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    return imageBase64;
}

    /**
     * 保存bitmap到指定文件
     */
    public static String saveBitmap(Bitmap bitmap, String fileDir, String fileName) {
        // Compresses into memory first, creates the parent folder and the file when absent, then
        // copies the bytes. Returns the absolute path, or null after any exception.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            File folderFile = new File(fileDir, fileName);
            File userFile = folderFile.getParentFile();
            if (!userFile.exists()) {
                userFile.mkdir();
            }
            if (!folderFile.exists()) {
                folderFile.createNewFile();
            }
            // try-with-resources closes the file stream even if writeTo throws.
            try (FileOutputStream fileOutputStream = new FileOutputStream(folderFile)) {
                byteArrayOutputStream.writeTo(fileOutputStream);
            }
            return folderFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                byteArrayOutputStream.flush();
                byteArrayOutputStream.close();
                // The bitmap is recycled on success and on failure alike, so callers must not draw
                // it after this call.
                if (bitmap != null) {
                    bitmap.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
