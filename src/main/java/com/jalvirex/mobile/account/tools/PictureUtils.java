/*
 * Both decoders read the image twice. A bounds-only pass fills outWidth and outHeight without
 * allocating pixels, sampleSize picks a power-of-two step from them, and a second pass decodes the
 * pixels at that step.
 */
package com.jalvirex.mobile.account.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes images scaled down (by a power of two) to about the size asked for.
 */
public class PictureUtils {
    public static Bitmap getSmallBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass returns no bitmap, so its result is ignored.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        // This must be reset, or the second decode would again produce no pixels.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap getSmallBitmapView(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** The largest power of two that keeps both sides at least the size asked for. */
    static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        // Example: a 4000x3000 image asked at 1000x1000 doubles to 2, since 2000x1500 still fits.
        // It stops before 4 because 3000/4 = 750 < 1000, so it decodes at 2000x1500. An unreadable
        // image leaves outWidth at -1, so the loop stops at once.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }
}
