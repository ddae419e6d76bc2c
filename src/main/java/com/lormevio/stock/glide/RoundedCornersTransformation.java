/*
 * Glide bitmap transformation that draws the source into a new pooled ARGB_8888 bitmap as a
 * rounded rectangle. The constructor converts the radius and the optional fixed size from dp to
 * pixels once, and the target size Glide passes to transform is not used.
 */
package com.lormevio.stock.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lormevio.stock.util.AppUtils;

import java.security.MessageDigest;

/**
 * 圆角图片变换
 */
public class RoundedCornersTransformation extends BitmapTransformation {
    /**
     * Stays zero, giving square corners, when the radius argument is not positive.
     */
    private float radius = 0f;

    /**
     * -1 means the source's own width or height is used.
     */
    private int overrideWidth = -1;
    private int overrideHeight = -1;

    /**
     * Reused by every transformBitmap call instead of being allocated per image.
     */
    private final Canvas canvas = new Canvas();
    private final Paint paint = new Paint();
    private final RectF rect = new RectF();


    public RoundedCornersTransformation(int radius, int ovWidth, int ovHeight) {
        if (radius > 0)
            this.radius = AppUtils.dpToPx(radius);
        if (ovWidth > 0)
            overrideWidth = AppUtils.dpToPx(ovWidth);
        if (ovHeight > 0)
            overrideHeight = AppUtils.dpToPx(ovHeight);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return transformBitmap(pool, toTransform);
    }

    private Bitmap transformBitmap(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        int width;
        if (overrideWidth > 0) {
            width = overrideWidth;
        } else {
            width = source.getWidth();
        }
        int height;
        if (overrideHeight > 0) {
            height = overrideHeight;
        } else {
            height = source.getHeight();
        }
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(result);
        // The shader paints the source at its own size from the top-left corner without scaling,
        // and CLAMP repeats the edge pixels. Example: a 100x100 source with a 150x80 px override
        // gives a 150x80 bitmap, with columns past 100 repeating the last column and rows past 80
        // cut off.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }


}
