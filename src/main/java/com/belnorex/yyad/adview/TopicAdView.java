/*
 * Uses the shared item view with vertical rows of the common list layout and its own click event
 * name.
 */
package com.belnorex.yyad.adview;

import android.content.Context;

import com.belnorex.yyad.R;
import com.belnorex.yyad.addata.TopicAdData;

/**
 * Topic ad: one row per topic.
 */
public class TopicAdView extends BaseItemsAdView<TopicAdData> {

    public TopicAdView(Context context) {
        super(context, VERTICAL, R.layout.ad_list_item, "话题广告");
    }
}
