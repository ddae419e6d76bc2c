/*
 * Stores the raw screen coordinates of each first-finger down in touchPoint and always returns
 * LinearLayout's own interception result, so children still get every event as before.
 */
package com.jalvirex.android.base.views;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 记录最近一次按下的位置，弹出软键盘时据此判断输入框是否被遮挡
 */
public class IMELinearLayoutForWeb extends LinearLayout {

    public final PointF touchPoint = new PointF();

    public IMELinearLayoutForWeb(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchPoint.set(ev.getRawX(), ev.getRawY());
        }
        return super.onInterceptTouchEvent(ev);
    }
}
