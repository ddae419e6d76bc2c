/*
 * Lets the owner learn when a picture is in the view. Every non-null drawable runs the callback on
 * the same thread, after the view already holds it.
 */
package com.belnorex.yyad.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView that runs a callback each time an image is set on it.
 */
public class ImageViewWithCallback extends AppCompatImageView {
    private Runnable imageLoadedCallback;

    public ImageViewWithCallback(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageLoadedCallback(Runnable callback) {
        imageLoadedCallback = callback;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A null drawable clears the view and does not count as loaded.
        if (drawable != null && imageLoadedCallback != null) {
            imageLoadedCallback.run();
        }
    }
}
