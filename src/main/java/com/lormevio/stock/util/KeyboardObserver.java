/*
 * Adds a global layout listener to an activity's content view. After every layout it calls the
 * listener only when the keyboard's open state flips, so repeated layouts with the keyboard still
 * up stay silent.
 */
package com.lormevio.stock.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a screen when the soft keyboard opens or closes: the keyboard counts as open while it
 * covers more than a quarter of the window's content.
 */
public class KeyboardObserver {

    public static void observe(Activity activity, final OnKeyboardChangeListener listener) {
        final View root = activity.findViewById(android.R.id.content);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts false, so a keyboard that is already up at the first layout is reported once
            // as open.
            private boolean open;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int height = root.getRootView().getHeight();
                // Example: a 2000 px root whose visible frame ends at 1200 has 800 px covered,
                // which is over 500, so the keyboard counts as open.
                boolean nowOpen = height - visible.bottom > height / 4;
                if (nowOpen != open) {
                    open = nowOpen;
                    listener.onKeyboardChange(open);
                }
            }
        });
    }

    public interface OnKeyboardChangeListener {
        void onKeyboardChange(boolean open);
    }
}
