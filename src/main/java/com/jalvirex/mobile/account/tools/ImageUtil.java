/*
 * Image helpers: resolving a picked uri to a file path, encoding a bitmap as base64 JPEG, and
 * drawing text into a watermark bitmap that doodle stamps onto a copy of a photo.
 */
package com.jalvirex.mobile.account.tools;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

public class ImageUtil {
    /** The file behind a file:// or media content:// uri. */
    public static String uri2FilePath(Context context, Uri uri) throws FileNotFoundException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Other schemes are looked up in the media store's DATA column; a null cursor or one
        // without rows ends in FileNotFoundException.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        throw new FileNotFoundException(String.valueOf(uri));
    }

    /** The image as base64 of a JPEG (quality 85), without line breaks. */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** The text, one line a row, in white on a transparent image. */
    public static Bitmap makeWaterMark(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(24);
        String[] lines = text.split("\n");
        // Starting at 1 keeps the bitmap width above zero for empty text; an empty string still
        // splits into one line.
        int width = 1;
        for (String line : lines) {
            width = Math.max(width, (int) paint.measureText(line) + 1);
        }
        int lineHeight = (int) (paint.getFontSpacing() + 1);
        Bitmap mark = Bitmap.createBitmap(width, lineHeight * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mark);
        for (int i = 0; i < lines.length; i++) {
            // Each baseline sits at the bottom of its row minus the descent, so descenders stay
            // inside: with 30 px rows, the second line's baseline is at 60 minus the descent.
            canvas.drawText(lines[i], 0, lineHeight * (i + 1) - paint.descent(), paint);
        }
        return mark;
    }

    /** A copy of the image with the mark drawn at its bottom right. */
    public static Bitmap doodle(Bitmap image, Bitmap mark) {
        Bitmap result = image.copy(Bitmap.Config.ARGB_8888, true);
        // If the mark is larger than the image, the offsets turn negative and the mark is cut off
        // at the left or top.
        new Canvas(result).drawBitmap(mark, result.getWidth() - mark.getWidth(),
                result.getHeight() - mark.getHeight(), null);
        return result;
    }
}
