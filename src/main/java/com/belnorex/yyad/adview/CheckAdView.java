/*
 * Uses the shared item view with vertical rows of the common list layout and its own click event
 * name.
 */
package com.belnorex.yyad.adview;

import android.content.Context;

import com.belnorex.yyad.R;
import com.belnorex.yyad.addata.CheckAdData;

/**
 * Check ad: one row per item.
 */
public class CheckAdView extends BaseItemsAdView<CheckAdData> {

    public CheckAdView(Context context) {
        super(context, VERTICAL, R.layout.ad_list_item, "签到广告");
    }
}
