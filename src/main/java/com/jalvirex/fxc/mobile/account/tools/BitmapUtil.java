/*
 * Both decoders read the image size first without allocating pixels, pick a power-of-two sample
 * size from it, then decode for real; saveBitmap shrinks an image to a side limit and writes it as
 * JPEG.
 */
package com.jalvirex.fxc.mobile.account.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decodes photos scaled down to a size, and saves them as JPEG files.
 */
public class BitmapUtil {

    /** Decodes JPEG bytes, halving the size until the picture fits within width x height. */
    public static Bitmap decodeBitmap(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: the decode returns no bitmap but fills outWidth and outHeight, which
        // sampleSize needs.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static Bitmap decodeBytes(byte[] data, int width, int height) {
        return decodeBitmap(data, width, height);
    }

    public static Bitmap decodeFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        // Doubles while either side would still reach its bound at the next halving; with
        // 4000x3000 and bounds 1000x1000, 2000 and then 1000 pass, while 500 and 375 stop it at 4,
        // giving 1000x750.
        while (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Saves the bitmap as the JPEG file dir/name, scaled down so that its longest side is at most
     * imgSize pixels. Returns the file's path, or null when it cannot be written.
     */
    public static String saveBitmap(Bitmap bitmap, int imgSize, String dir, String name) {
        if (bitmap == null) {
            return null;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > imgSize) {
            // Multiplies before dividing to keep precision: 3000x2000 with imgSize 1000 becomes
            // 1000x666, the integer division dropping the fraction.
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * imgSize / longest,
                    bitmap.getHeight() * imgSize / longest, true);
        }
        File file = new File(dir, name);
        // If the folder cannot be made, opening the stream below throws and the method returns
        // null.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
