/*
 * Runs one-off 500 ms property animations on a view, for alpha or vertical translation, with start
 * and end given as ints and widened to floats.
 */
package com.lormevio.stock.util;

import android.animation.ObjectAnimator;
import android.view.View;

public class ViewAnimator {

    public static void fadeAlpha(View v, int start, int end){
        ObjectAnimator fade = ObjectAnimator.ofFloat(v, "alpha", start, end);
        fade.setDuration(500);
        fade.start();
    }

    public static void slideY(View v, int start, int end){
        ObjectAnimator o = ObjectAnimator.ofFloat(v, "translationY", start, end);
        o.setDuration(500);
        o.start();
    }
}
