/*
 * Uses the shared item view with vertical rows of the common list layout and its own click event
 * name.
 */
package com.belnorex.yyad.adview;

import android.content.Context;

import com.belnorex.yyad.R;
import com.belnorex.yyad.addata.ListAdData;

/**
 * List ad: one row per item, image beside title and text.
 */
public class ListAdView extends BaseItemsAdView<ListAdData> {

    public ListAdView(Context context) {
        super(context, VERTICAL, R.layout.ad_list_item, "列表广告");
    }
}
