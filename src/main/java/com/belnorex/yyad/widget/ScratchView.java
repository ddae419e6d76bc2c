/*
 * Splits the view into a 20 by 20 grid. Each touch point marks as wiped every cell whose centre
 * lies within the brush radius, and onDraw paints only the unwiped cells. On finger-up the wiped
 * share is checked; at 60 percent or more the view marks itself finished, goes GONE and calls the
 * listener. setHasFinishScratch only decides whether the mask is drawn and touches are taken; it
 * neither clears the grid nor changes visibility.
 */
package com.belnorex.yyad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A grey mask with a hint text over the card. While scratching is allowed, a finger wipes the
 * mask away; once most of it is wiped the mask disappears and the listener hears of it.
 * What has been wiped is kept as a grid of cells.
 */
public class ScratchView extends View {
    /**
     * Cells per side, 400 in all. The wipe is tracked at this resolution whatever the view size.
     */
    private static final int GRID = 20;
    /**
     * 240 of the 400 cells must be wiped.
     */
    private static final float FINISH_RATIO = 0.6f;

    /**
     * Indexed as [column][row]: the first index runs along x, the second along y.
     */
    private final boolean[][] wiped = new boolean[GRID][GRID];
    private final Paint maskPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float brushRadius;
    private String contentText;
    private boolean canScratch;
    private boolean hasFinishScratch;
    private OnScratchOkListener scratchOkListener;

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The radius is 20dp, for example 40 px at density 2. With a 400 px wide view each cell is
        // 20 px wide, so one touch clears the cells whose centres lie within 40 px.
        brushRadius = 20 * density;
        maskPaint.setColor(Color.rgb(0xC8, 0xC8, 0xC8));
        textPaint.setColor(Color.rgb(0x66, 0x66, 0x66));
        textPaint.setTextSize(16 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setContentText(String text) {
        contentText = text;
        invalidate();
    }

    public void setCanScratch(boolean canScratch) {
        this.canScratch = canScratch;
    }

    public void setHasFinishScratch(boolean finished) {
        hasFinishScratch = finished;
        invalidate();
    }

    public void setScratchOkListener(OnScratchOkListener listener) {
        scratchOkListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A finished card draws nothing, so what lies beneath shows through.
        if (hasFinishScratch) {
            return;
        }
        float cellW = getWidth() / (float) GRID;
        float cellH = getHeight() / (float) GRID;
        for (int i = 0; i < GRID; i++) {
            for (int j = 0; j < GRID; j++) {
                if (!wiped[i][j]) {
                    canvas.drawRect(i * cellW, j * cellH, (i + 1) * cellW, (j + 1) * cellH, maskPaint);
                }
            }
        }
        if (contentText != null) {
            // The text is centred horizontally, with its baseline on the middle line, so it sits
            // slightly above centre.
            canvas.drawText(contentText, getWidth() / 2f, getHeight() / 2f, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the event pass on. A view not yet laid out would have zero-sized
        // cells, so touches are refused until it has a size.
        if (!canScratch || hasFinishScratch || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // the scrolling parents must not take the scratch as a drag
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Every event, including moves and finger-up, wipes at its own point; the gaps between two
        // move points are not filled in.
        wipe(event.getX(), event.getY());
        // The check runs only on finger-up, so the card never disappears in the middle of a
        // stroke.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && wipedRatio() >= FINISH_RATIO) {
            // The flag is set before the listener runs, which blocks any second finish.
            hasFinishScratch = true;
            setVisibility(GONE);
            if (scratchOkListener != null) {
                scratchOkListener.onScratchOk();
            }
        }
        invalidate();
        return true;
    }

    private void wipe(float x, float y) {
        float cellW = getWidth() / (float) GRID;
        float cellH = getHeight() / (float) GRID;
        for (int i = 0; i < GRID; i++) {
            for (int j = 0; j < GRID; j++) {
                // Measures from the cell's centre. For example, with 20 px cells, cell (2,3) has
                // its centre at (50,70).
                float dx = (i + 0.5f) * cellW - x;
                float dy = (j + 0.5f) * cellH - y;
                if (dx * dx + dy * dy <= brushRadius * brushRadius) {
                    wiped[i][j] = true;
                }
            }
        }
    }

    private float wipedRatio() {
        int count = 0;
        for (boolean[] column : wiped) {
            for (boolean cell : column) {
                if (cell) {
                    count++;
                }
            }
        }
        // For example, 250 wiped cells give 0.625, which is enough to finish.
        return count / (float) (GRID * GRID);
    }

    public interface OnScratchOkListener {
        void onScratchOk();
    }
}
