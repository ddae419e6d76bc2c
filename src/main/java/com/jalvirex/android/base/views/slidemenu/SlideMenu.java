/*
 * Lays out one content child and an optional menu child side by side and shifts both right by
 * mOffset. The offset runs from 0 when closed to the menu's LayoutParams width when open. Both
 * onInterceptTouchEvent and onTouchEvent go through handleDrag. A horizontal drag is taken from
 * the children and moved by the finger, then settled by slideTo, which jumps or animates the
 * offset and reports the state on arrival. Every offset change goes through setOffset, which
 * requests a new layout and reports the open fraction.
 */
package com.jalvirex.android.base.views.slidemenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 侧滑菜单：内容视图可向右滑动，露出左侧菜单（LayoutParams 的 role 为 1 的子视图）。
 * 状态：1 关闭，2 左侧菜单打开，4 右侧菜单打开（没有右侧菜单时不会出现）
 */
public class SlideMenu extends ViewGroup {

    public static final int STATE_CLOSE = 1;
    public static final int STATE_OPEN_LEFT = 2;

    public static final int ROLE_CONTENT = 0;
    public static final int ROLE_PRIMARY_MENU = 1;

    public interface OnSlideStateChangeListener {
        void onSlideStateChange(int state);

        void onSlideOffsetChange(float slideOffset);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int role;

        public LayoutParams(int width, int height, int role) {
            super(width, height);
            this.role = role;
        }
    }

    /**
     * The last child added with a given role replaces the earlier one here; children without
     * SlideMenu.LayoutParams count as content.
     */
    private View mContent;
    private View mPrimaryMenu;
    private int mOffset;
    private int mState = STATE_CLOSE;
    /**
     * In content coordinates, so handleDrag subtracts the offset from the down point before
     * testing it; the getter returns this live rect for callers to set in place.
     */
    private final RectF mNonInterceptArea = new RectF();
    private OnSlideStateChangeListener mListener;
    private ValueAnimator mAnimator;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mDragging;

    public SlideMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        int role = params instanceof LayoutParams ? ((LayoutParams) params).role : ROLE_CONTENT;
        if (role == ROLE_PRIMARY_MENU) {
            mPrimaryMenu = child;
        } else {
            mContent = child;
        }
        super.addView(child, index, params);
    }

    public void setOnSlideStateChangeListener(OnSlideStateChangeListener listener) {
        mListener = listener;
    }

    /**
     * 不拦截滑动的区域（内容视图坐标，像素）
     */
    public RectF getNonInterceptArea() {
        return mNonInterceptArea;
    }

    public void open(boolean isSlideRight, boolean isAnimated) {
        // There is no right-hand menu, so a right slide, or any slide without a menu, does
        // nothing.
        if (isSlideRight || mPrimaryMenu == null) {
            return;
        }
        slideTo(mPrimaryMenu.getLayoutParams().width, STATE_OPEN_LEFT, isAnimated);
    }

    public void close(boolean isAnimated) {
        slideTo(0, STATE_CLOSE, isAnimated);
    }

    private void slideTo(int target, final int state, boolean isAnimated) {
        if (mAnimator != null) {
            // Cancelling a running animator also calls its onAnimationEnd, so the state that slide
            // was heading for is set before this one starts.
            mAnimator.cancel();
        }
        // With no animation, or when already at the target, the state is reported at once instead
        // of at the end of an animation.
        if (!isAnimated || target == mOffset) {
            setOffset(target);
            setState(state);
            return;
        }
        mAnimator = ValueAnimator.ofInt(mOffset, target);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setState(state);
            }
        });
        mAnimator.start();
    }

    private void setOffset(int offset) {
        mOffset = offset;
        requestLayout();
        if (mListener != null) {
            int width = mPrimaryMenu == null ? 0 : mPrimaryMenu.getLayoutParams().width;
            // The fraction is the offset over the menu width; for example, 150 of 300 gives 0.5.
            // With no menu or a width of 0 it is 0 rather than a division by zero.
            mListener.onSlideOffsetChange(width == 0 ? 0 : Math.abs(offset) / (float) width);
        }
    }

    private void setState(int state) {
        // A repeated state is not reported again.
        if (mState != state) {
            mState = state;
            if (mListener != null) {
                mListener.onSlideStateChange(state);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Content takes the full width; any other child takes its LayoutParams width, capped
            // at this view's width.
            int childWidth = child == mContent ? width : Math.min(width, child.getLayoutParams().width);
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        if (mContent != null) {
            // Content starts at the offset and the menu ends there. At offset 0 a 300-pixel menu
            // sits at -300..0, off screen; at offset 120 it spans -180..120.
            mContent.layout(mOffset, 0, mOffset + mContent.getMeasuredWidth(), height);
        }
        if (mPrimaryMenu != null) {
            mPrimaryMenu.layout(mOffset - mPrimaryMenu.getMeasuredWidth(), 0, mOffset, height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleDrag(ev, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return handleDrag(ev, true);
    }

    /**
     * 横向滑动超过 touchSlop 且按下点不在不拦截区域内时开始拖动内容视图，松手时按位置打开或关闭菜单
     */
    private boolean handleDrag(MotionEvent ev, boolean isTouch) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                // On touch, returning true on down keeps later events coming here; on intercept,
                // returning false lets children get the down.
                return isTouch;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance is tested, measured from the down point rather than
                // from the last move.
                if (!mDragging && !mNonInterceptArea.contains(mDownX - mOffset, mDownY)
                        && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    // mLastX restarts at the current x so the slop distance isn't added to the
                    // offset in one jump.
                    mLastX = ev.getX();
                }
                // Intercept only starts the drag and returns true so the following events come to
                // onTouchEvent; only the touch path moves the offset.
                if (mDragging && isTouch) {
                    int max = mPrimaryMenu == null ? 0 : mPrimaryMenu.getLayoutParams().width;
                    // Clamped to 0..menu width: with a 300-pixel menu at offset 280, a 40-pixel
                    // move gives 300.
                    setOffset(Math.max(0, Math.min(max, mOffset + (int) (ev.getX() - mLastX))));
                    mLastX = ev.getX();
                }
                return mDragging || isTouch;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Past half the menu width it opens, otherwise it closes; with a width of 300,
                    // offset 151 opens and 150 closes.
                    if (mPrimaryMenu != null && mOffset > mPrimaryMenu.getLayoutParams().width / 2) {
                        open(false, true);
                    } else {
                        close(true);
                    }
                }
                return isTouch;
        }
        return mDragging;
    }
}
