/*
 * ImageView that draws its drawable rotated about the center of its content area and animates
 * between angles at 270 degrees per second. It also has a bitmap setter that crossfades
 * thumbnails. setOrientation records a target angle with a start and end time and invalidates.
 * onDraw, which replaces ImageView's own drawing because it never calls super, works out
 * currentAngle from elapsed time and keeps invalidating until endTime. setBitmap scales the bitmap
 * to the view's layout size and shows it directly or with a crossfade.
 */
package com.peltaren.module.open.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class OpenModuleRotateImageView extends ImageView
{

    /**
     * currentAngle, startAngle and targetAngle are kept in 0 to 359; clockwise means the angle
     * increases over time.
     */
    private int currentAngle = 0;
    private int startAngle = 0;
    private int targetAngle = 0;
    private boolean clockwise = false;

    protected int getDegree() {
        return targetAngle;
    }
    public void setOrientation(int degrees)
    {
        int degree = 0;
        // Normalizes the input, for example -90 becomes 270 and 450 becomes 90.
        if (degrees>=0)
            degree = degrees % 360;
        else
            degree = degrees % 360 + 360;

        // An unchanged target starts no new animation.
        if (degree == targetAngle)
            return;
        targetAngle = degree;
        startAngle = currentAngle;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        int degreeDiff = targetAngle - currentAngle;
        if (degreeDiff < 0) {
            degreeDiff += 360;
        }
        // Picks the shorter way round: from 0 to 270 the difference of 270 becomes -90, so the
        // angle decreases, and the turn lasts 90 * 1000 / 270 = 333 ms.
        if (degreeDiff > 180) {
            degreeDiff -= 360;
        }
        clockwise = degreeDiff >= 0;
        endTime = startTime + Math.abs(degreeDiff) * 1000 / 270; // 每秒旋转270度
        invalidate();
    }
    public OpenModuleRotateImageView(Context context)
    {
        super(context);
    }

    public OpenModuleRotateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OpenModuleRotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        Rect bounds = drawable.getBounds();
        int w = bounds.right - bounds.left;
        int h = bounds.bottom - bounds.top;
        if (w == 0 || h == 0) {
            return;
        }
        if (currentAngle != targetAngle) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if (time < endTime) {
                // For example, starting at 0 and decreasing, after 200 ms the angle is 0 - 200 *
                // 270 / 1000 = -54, which wraps to 306.
                int timeDiff = (int) (time - startTime);
                int angle = startAngle + (clockwise ? timeDiff : -timeDiff)
                        * 270 / 1000;
                currentAngle = angle < 0 ? angle % 360 + 360 : angle % 360;
                // Requests another frame until endTime passes.
                invalidate();
            } else {
                // Snaps exactly to the target once the time has run out, so rounding cannot leave
                // it short.
                currentAngle = targetAngle;
            }
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        int width = getWidth() - left - right;
        int height = getHeight() - top - bottom;
        int sc = canvas.getSaveCount();
        // Only FIT_CENTER shrinks the drawing, and only when the content area is smaller than the
        // drawable; it never enlarges, and other scale types draw at the drawable's own bounds.
        if (getScaleType() == ScaleType.FIT_CENTER && (width < w || height < h)) {
            float scale = Math.min(
                    width / (float) w, height / (float) h);
            canvas.scale(scale, scale, width / 2f, height / 2f);
        }
        // Moves the origin to the center of the content area, rotates by the negative of
        // currentAngle, then shifts back by half the drawable so that its center sits on that
        // point.
        canvas.translate(left + width / 2, top + height / 2);
        canvas.rotate(-currentAngle);
        canvas.translate(-w / 2, -h / 2);
        drawable.draw(canvas);
        // Undoes the scale, translations and rotation so later drawing is unaffected.
        canvas.restoreToCount(sc);
    }

    private TransitionDrawable transition;
    /**
     * Holds the previous drawable at index 0 and the current one at index 1 for the crossfade.
     */
    private Drawable[] drawables;
    private boolean transitionEnabled = true;
    private long startTime = 0;
    private long endTime = 0;



    private Bitmap thumbnail;

    public void setBitmap(Bitmap bitmap)
    {
        // A null bitmap hides the view with GONE and forgets the drawables, so the next bitmap
        // appears without a crossfade.
        if (bitmap == null)
        {
            thumbnail = null;
            drawables = null;
            setImageDrawable(null);
            setVisibility(View.GONE);
            return;
        }

        ViewGroup.LayoutParams para = getLayoutParams();

        // Uses the layout params' width and height, minus padding, as pixel sizes, so the view
        // needs layout params with exact pixel dimensions rather than MATCH_PARENT or
        // WRAP_CONTENT, which are negative.
        thumbnail = ThumbnailUtils.extractThumbnail(bitmap,
                para.width - getPaddingLeft() - getPaddingRight(),
                para.height - getPaddingTop() - getPaddingBottom());
        // The first bitmap, or any bitmap while transitionEnabled is false, is set directly
        // without animation.
        if ((drawables == null) || !transitionEnabled) {
            drawables = new Drawable[2];
            drawables[1] = new BitmapDrawable(getContext().getResources(), thumbnail);
            setImageDrawable(drawables[1]);
        } else {
            // The current thumbnail becomes the old layer, and a 500 ms TransitionDrawable fades
            // it into the new one.
            drawables[0] = drawables[1];
            drawables[1] = new BitmapDrawable(getContext().getResources(), thumbnail);
            transition = new TransitionDrawable(drawables);
            setImageDrawable(transition);
            transition.startTransition(500);
        }
        setVisibility(View.VISIBLE);
    }

}
