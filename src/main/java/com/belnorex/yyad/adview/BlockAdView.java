/*
 * Uses the shared item view as one horizontal row of block cells, with its own click event name.
 */
package com.belnorex.yyad.adview;

import android.content.Context;

import com.belnorex.yyad.R;
import com.belnorex.yyad.addata.BlockAdData;

/**
 * Block ad: the items side by side in equal cells.
 */
public class BlockAdView extends BaseItemsAdView<BlockAdData> {

    public BlockAdView(Context context) {
        super(context, HORIZONTAL, R.layout.ad_block_item, "块广告");
    }
}
