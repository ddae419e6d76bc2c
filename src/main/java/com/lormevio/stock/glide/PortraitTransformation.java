/*
 * A Glide bitmap transformation that delegates to TransformationUtils.circleCrop, which fits the
 * image to outWidth by outHeight and masks it to a circle. The class has no settings, so its cache
 * identity is the constant ID alone: updateDiskCacheKey feeds ID into the key, and equals and
 * hashCode treat every instance as the same.
 */
package com.lormevio.stock.glide;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Crops a user's portrait to a circle.
 */
public class PortraitTransformation extends BitmapTransformation {

    private static final String ID = "com.lormevio.stock.glide.PortraitTransformation";

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Writing the UTF-8 bytes of ID keeps cached circle crops apart from results of other
        // transformations. Changing ID makes earlier cached entries unreachable.
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PortraitTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
