/*
 * Uses the shared item view with vertical rows of the common list layout and its own click event
 * name.
 */
package com.belnorex.yyad.adview;

import android.content.Context;

import com.belnorex.yyad.R;
import com.belnorex.yyad.addata.XzbAdData;

/**
 * XZB product ad (both XZB kinds): one row per product.
 */
public class XzbAdView extends BaseItemsAdView<XzbAdData> {

    public XzbAdView(Context context) {
        super(context, VERTICAL, R.layout.ad_list_item, "XZB广告");
    }
}
