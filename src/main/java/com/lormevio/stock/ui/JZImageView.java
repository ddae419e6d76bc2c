/*
 * Image view that can add a circular fill, a circular stroke, an image tint and rounded-corner
 * clipping, and that loads resource images with a small vector-state cache on older platforms.
 * Feature state lives in the bit field flags: bit 1 is the stroke, bit 2 the fill and bit 3 the
 * image tint. XML attributes seed those bits, the setters change them, and the getters and onDraw
 * read them. setImageResource loads directly on Lollipop and later. Otherwise it reuses a cached
 * ConstantState or loads through an Rx pipeline, whose result is kept only if the view's tag still
 * matches. applyTint runs after each image or background change so the tint bit is reapplied to
 * the current drawable.
 */
package com.lormevio.stock.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.util.LruCache;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lormevio.stock.R;
import com.lormevio.stock.rx.RxTransformers;
import com.lormevio.stock.util.AppUtils;
import com.lormevio.stock.util.ValueHolder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class JZImageView extends AppCompatImageView {


    public JZImageView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public JZImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public JZImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * View-tag key holding the "d"+resId key of the image being loaded; the async callback checks
     * it and the onDraw error log prints it.
     */
    final int drawableTagKey = R.id.JZImageViewDrawableTag;
    /**
     * Pending async image load; disposed when a new image is requested and on detach.
     */
    private Disposable loadDisposable;
    private int flags = 0;

    /**
     * Reads the jz attributes once at construction. Colors default to Integer.MAX_VALUE, the same
     * value the getters return for unset features, and stroke width defaults to 2dp in pixels. The
     * raw jzFlags value is OR-ed in, so jzFlags 6 sets bits 1 and 2, turning on stroke and fill.
     */
    private void initAttributes(Context context, AttributeSet attributeSet) {
        TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.JZImageView);
        flags |= ta.getInt(R.styleable.JZImageView_jzFlags, 0);
        imageColor = ta.getColor(R.styleable.JZImageView_jzImageColor, Integer.MAX_VALUE);
        strokeColor = ta.getColor(R.styleable.JZImageView_jzStrokeColor, Integer.MAX_VALUE);
        fillColor = ta.getColor(R.styleable.JZImageView_jzFillColor, Integer.MAX_VALUE);
        cornerRadius = ta.getDimension(R.styleable.JZImageView_jzCornerRadius, 0f);
        strokeWidth = ta.getDimensionPixelSize(R.styleable.JZImageView_jzStrokeWidth, AppUtils.dpToPx(2.0F));
        if (cornerRadius > 0) {
            setCornerSize(cornerRadius);
        }
        ta.recycle();

        // Applies the tint bit from jzFlags to the image drawable if one is already set.
        applyTint();
    }

    /**
     * Loads the background drawable through the shared RxTransformers schedulers instead of
     * synchronously.
     */
    @Override
    public void setBackgroundResource(@DrawableRes final int resId) {
        Observable.create(new ObservableOnSubscribe<ValueHolder<Drawable>>() {
            @Override
            public void subscribe(ObservableEmitter<ValueHolder<Drawable>> m) throws Exception {
                m.onNext(ValueHolder.of(AppCompatDrawableManager.get().getDrawable(getContext(), resId)));
                m.onComplete();
            }
        }).compose(RxTransformers.<ValueHolder<Drawable>>applySchedulers()).subscribe(new Consumer<ValueHolder<Drawable>>() {
            @Override
            public void accept(ValueHolder<Drawable> holder) throws Exception {
                setBackgroundDrawable(holder.get());
                // applyTint works on the image drawable from getDrawable, so this reapplies the
                // image tint, not a background tint.
                applyTint();
            }
        });
    }

    @Override
    public void setImageResource(@DrawableRes final int resId) {
        // Cancels any earlier load first so its result cannot replace this newer image.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        // Resource id 0 clears the image without touching the cache or the tag.
        if (resId == 0) {
            super.setImageResource(0);
            return;
        }
        // Cache and tag key; for example, resId 42 gives "d42".
        final String s = "d" + resId;

        // From Lollipop the platform inflates vector resources itself, so the synchronous
        // superclass path is used and the cache is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.setImageResource(resId);
            applyTint();
            return;
        }

        // A hit yields a fresh Drawable built from the shared ConstantState, so nothing is
        // reloaded.
        final Drawable cached = DrawableCache.getCachedDrawable(s);
        if (cached != null) {
            setImageDrawable(cached);
            applyTint();
            return;
        }

        // The tag is set before subscribing so the callback can tell whether this request is still
        // the current one.
        setTag(drawableTagKey, s);
        loadDisposable = Observable.create(new ObservableOnSubscribe<ValueHolder<Drawable>>() {
            @Override
            public void subscribe(ObservableEmitter<ValueHolder<Drawable>> m) throws Exception {
                m.onNext(ValueHolder.of(AppCompatDrawableManager.get().getDrawable(getContext(), resId)));
                m.onComplete();
            }
        }).compose(RxTransformers.<ValueHolder<Drawable>>applySchedulers()).subscribe(new Consumer<ValueHolder<Drawable>>() {
            @Override
            public void accept(ValueHolder<Drawable> holder) throws Exception {
                Object object = getTag(drawableTagKey);
                //异步加载期间该 view 可能已被复用，用 tag 判断当前应显示的图标
                if (! s.equals(object)) {
                    return;
                }
                Drawable drawable = holder.get();
                // Only VectorDrawableCompat states get cached; other drawables pass through
                // unchanged.
                drawable = DrawableCache.rememberDrawable(s, drawable);
                setImageDrawable(drawable);
                applyTint();
            }
        });

    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a pending load so its callback cannot touch a view that has left the window.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
        super.onDetachedFromWindow();
    }

    //--------------------------------------------------------------------------------------------

    /**
     * 设置描边颜色, width 默认为 dp2
     */
    public void setStroke(int color) {
        strokeColor = color;
        // Bit 1 makes onDraw paint the stroke ring using the current strokeWidth.
        setFlag(1, true);
        applyTint();
    }

    /**
     * Only visible while bit 1 is set; the stroke circle's radius also shrinks by half this width.
     */
    public void setStrokeWidth(int width) {
        strokeWidth = width;
        invalidate();
    }

    /**
     * Integer.MAX_VALUE means no stroke, matching the attribute default.
     */
    public int getStrokeColor() {
        return isFlagSet(1) ? strokeColor : Integer.MAX_VALUE;
    }

    private Paint paint;
    private int strokeColor, fillColor, imageColor, strokeWidth;

    public void setFill(int color) {
        applyFill(color, true);
    }

    /**
     * 设置填充色， 如果 autoImageColor == true， 就会同时把 ImageColor 设置为白色
     */
    public void applyFill(int color, boolean autoImageColor) {
        fillColor = color;
        // Bit 2 makes onDraw paint a filled circle behind the image.
        setFlag(2, true);
        if (autoImageColor) {
            imageColor = Color.WHITE;
            setFlag(3, true);
        }
        applyTint();
    }

    public int getFillColor() {
        return isFlagSet(2) ? fillColor : Integer.MAX_VALUE;
    }

    public void setImageColor(int color) {
        imageColor = color;
        setFlag(3, true);
        applyTint();
    }

    public int getImageColor() {
        return isFlagSet(3) ? imageColor : Integer.MAX_VALUE;
    }

    private float cornerRadius;
    private RectF clipRect;
    private Path clipPath;

    public void setCornerSize(float radius) {
        this.cornerRadius = radius;
        // Below API 18, canvas.clipPath is not supported on hardware-accelerated canvases, so a
        // software layer is used. Otherwise, including radius 0, a hardware layer is set and a
        // redraw is posted so the new radius applies.
        if (cornerRadius > 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            postInvalidate();
        }
    }

    public void applyTint() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // mutate keeps the color filter from spreading to other drawables that share the same
        // constant state, such as instances built from the cache.
        drawable.mutate();
        if (isFlagSet(3)) {
            // SRC_IN keeps the image's alpha shape and paints it entirely in imageColor.
            drawable.setColorFilter(imageColor, PorterDuff.Mode.SRC_IN);
        } else {
            drawable.clearColorFilter();
        }
    }

    /**
     * Tests bit f; for example, flags 6 (binary 110) gives true for f 1 and 2 and false for 3.
     */
    private boolean isFlagSet(int f) {
        return ((flags >> f) & 0x1) == 1;
    }

    private void setFlag(int f, boolean set) {
        if (!set) {
            flags = flags & ~(0x1 << f);
        } else {
            flags = flags | (0x1 << f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();

        // Clipping comes first so the fill, the stroke and the image are all cut to the rounded
        // rectangle. The path is rebuilt on each draw to follow the current size.
        if (cornerRadius > 0) {
            // Path and rect are allocated once and then reused, avoiding allocation in onDraw.
            if (clipPath == null) {
                clipPath = new Path();
                clipRect = new RectF();
            }
            clipPath.reset();
            clipRect.set(0, 0, getWidth(), getHeight());
            clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }

        // With no image or no flags, the plain image is drawn; any nonzero flags, even bit 0
        // alone, take the custom path.
        if (drawable == null || flags == 0) {
            super.onDraw(canvas);
            return;
        }

        if (paint == null)
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Circles are centered and sized to the shorter side: a 100x60 view gives radius 30 at
        // (50, 30).
        int radius = Math.min(getWidth(), getHeight()) / 2;
        // The fill is painted before the stroke, and the image last via super.onDraw, so each
        // layer sits on the previous one.
        if (isFlagSet(2)) {
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
        }

        if (isFlagSet(1)) {
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            // A stroke is centered on its path, so the radius is pulled in by half the width to
            // keep it inside: width 6 gives radius 27, with the outer edge at 30.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius - strokeWidth / 2f, paint);
        }

        // Drawing errors are logged with the image key instead of propagating.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            Log.e("---", "draw vector failed!" + getTag(drawableTagKey), e);
        }
    }

    /**
     * 一个专门用于缓存可绘制资源的缓存类（现阶段只用于缓存 VectorDrawableCompat 的资源）
     */
    private static final class DrawableCache {

        /**
         * Shared by every instance. LruCache's default size counts entries, so at most 100 states
         * are kept and the least recently used is evicted first.
         */
        private static final LruCache<String, Drawable.ConstantState> cache = new LruCache<>(100);

        /**
         * 记住一个可绘制资源，如果其是 VectorDrawableCompat 就把其状态缓存起来（用于后期复用）
         */
        static Drawable rememberDrawable(@NonNull String key, Drawable drawable) {
            if (drawable != null && drawable instanceof VectorDrawableCompat) {
                Drawable.ConstantState constantState = drawable.getConstantState();
                if (constantState != null) {
                    cache.put(key, constantState);
                }
            }
            return drawable;
        }

        /**
         * 根据 key 获取一个新的实例，如果该状态被缓存了就直接使用状态创建实例，否则返回 null
         */
        @Nullable
        static Drawable getCachedDrawable(String key) {
            Drawable.ConstantState state = cache.get(key);
            return state == null ? null : state.newDrawable();
        }
    }
}
