/*
 * Stacks one YoudaoNativeAdView per item in a vertical column, each built with that item's style
 * code.
 */
package com.belnorex.yyad.adview;

import android.content.Context;
import android.widget.LinearLayout;

import com.belnorex.yyad.AdBindable;
import com.belnorex.yyad.addata.YouDaoAdData;

import java.util.Collections;
import java.util.List;

/**
 * Several Youdao native ads stacked, each in its own native view with its own style.
 */
public class YouDaoListAdView extends LinearLayout implements AdBindable<YouDaoAdData> {

    public YouDaoListAdView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    @Override
    public void bindData(List<YouDaoAdData> items, String pos, String extra) {
        // Each bind replaces all earlier children.
        removeAllViews();
        // items must not be null; unlike the other item views, nothing is filtered by date or
        // sorted here.
        for (YouDaoAdData item : items) {
            YoudaoNativeAdView view = new YoudaoNativeAdView(getContext(), item.getStyle());
            // Each child gets a one-element list holding only its own item.
            view.bindData(Collections.singletonList(item), pos, extra);
            addView(view);
        }
    }
}
