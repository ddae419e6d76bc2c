/*
 * Reserves space below each row except the last through item offsets, and paints a rectangle into
 * that space in onDraw. setup() must run before anything is painted, but the space is reserved
 * from the start. Both paths use isLast, which compares a row's adapter position with the
 * adapter's item count.
 */
package com.lormevio.stock.ui.recyclerview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line of the given height and colour under every row of a vertical list but the last,
 * inset by the margins.
 */
public class RecyclerDivider extends RecyclerView.ItemDecoration {

    private final int height;
    private final int color;
    private Paint paint;
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;

    public RecyclerDivider(int height, int color) {
        this.height = height;
        this.color = color;
    }

    /**
     * Without this call onDraw paints nothing, although the gaps still appear.
     */
    public void setup() {
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setMargins(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom edge gets space. Height 2 with top and bottom margins of 8 reserves 18
        // px. The left and right margins only narrow the drawn line.
        outRect.set(0, 0, 0, isLast(view, parent) ? 0 : height + marginTop + marginBottom);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (paint == null) {
            return;
        }
        int left = parent.getPaddingLeft() + marginLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - marginRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            // Drawing starts at the child's bottom edge plus marginTop, so the line sits inside
            // the reserved gap with marginBottom left below it.
            int top = child.getBottom() + marginTop;
            canvas.drawRect(left, top, right, top + height, paint);
        }
    }

    private boolean isLast(View view, RecyclerView parent) {
        // With no adapter, no row counts as last, so every row gets a gap.
        return parent.getAdapter() != null
                && parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1;
    }
}
