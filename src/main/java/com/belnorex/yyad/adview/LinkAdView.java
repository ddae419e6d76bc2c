/*
 * Uses the shared item view as one horizontal row of link cells, with its own click event name.
 */
package com.belnorex.yyad.adview;

import android.content.Context;

import com.belnorex.yyad.R;
import com.belnorex.yyad.addata.LinkAdData;

/**
 * Link ad: a row of text links.
 */
public class LinkAdView extends BaseItemsAdView<LinkAdData> {

    public LinkAdView(Context context) {
        super(context, HORIZONTAL, R.layout.ad_link_item, "链接广告");
    }
}
