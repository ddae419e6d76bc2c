/*
 * Adds nothing to ViewPager; the two-argument constructor lets layouts inflate it from XML
 * attributes.
 */
package com.jalvirex.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 布局中使用的 ViewPager
 */
public class BaseViewPager extends ViewPager {

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
