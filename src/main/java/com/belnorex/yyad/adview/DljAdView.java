/*
 * Uses the shared item view with vertical rows of the common list layout and its own click event
 * name.
 */
package com.belnorex.yyad.adview;

import android.content.Context;

import com.belnorex.yyad.R;
import com.belnorex.yyad.addata.DljHAdData;

/**
 * DLJ loan ad (both DLJ kinds): one row per item.
 */
public class DljAdView extends BaseItemsAdView<DljHAdData> {

    public DljAdView(Context context) {
        super(context, VERTICAL, R.layout.ad_list_item, "DLJ广告");
    }
}
