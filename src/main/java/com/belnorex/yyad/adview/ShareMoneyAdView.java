/*
 * Uses the shared item view with vertical rows of the common list layout and its own click event
 * name.
 */
package com.belnorex.yyad.adview;

import android.content.Context;

import com.belnorex.yyad.R;
import com.belnorex.yyad.addata.ShareMoneyAdData;

/**
 * Share-money ad: one row per item.
 */
public class ShareMoneyAdView extends BaseItemsAdView<ShareMoneyAdData> {

    public ShareMoneyAdView(Context context) {
        super(context, VERTICAL, R.layout.ad_list_item, "分享赚钱广告");
    }
}
