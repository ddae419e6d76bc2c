/*
 * Sets up the shared item view with vertical rows, the activity item layout and its own event name
 * for clicks.
 */
package com.belnorex.yyad.adview;

import android.content.Context;

import com.belnorex.yyad.R;
import com.belnorex.yyad.addata.ActivityAdData;

/**
 * Activity ad: a large image with its title per item.
 */
public class ActivityAdView extends BaseItemsAdView<ActivityAdData> {

    public ActivityAdView(Context context) {
        super(context, VERTICAL, R.layout.ad_activity_item, "活动广告");
    }
}
