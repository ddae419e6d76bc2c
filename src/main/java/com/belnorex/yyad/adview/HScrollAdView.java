/*
 * Puts a horizontal row of item cards inside a scroll view and passes binding straight to that
 * row. The row does the filtering, sorting and inflating, and the scroller copies its visibility.
 */
package com.belnorex.yyad.adview;

import android.content.Context;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.belnorex.yyad.AdBindable;
import com.belnorex.yyad.R;
import com.belnorex.yyad.addata.HScrollAdData;

import java.util.List;

/**
 * A row of item cards that scrolls sideways.
 */
public class HScrollAdView extends HorizontalScrollView implements AdBindable<HScrollAdData> {
    private final BaseItemsAdView<HScrollAdData> row;

    public HScrollAdView(Context context) {
        super(context);
        // The bar is hidden; sideways scrolling still works.
        setHorizontalScrollBarEnabled(false);
        // An anonymous subclass is needed because BaseItemsAdView is abstract; it supplies the
        // card layout and the event name.
        row = new BaseItemsAdView<HScrollAdData>(context, LinearLayout.HORIZONTAL, R.layout.ad_hscroll_item, "横滑广告") {
        };
        addView(row);
    }

    @Override
    public void bindData(List<HScrollAdData> items, String pos, String extra) {
        row.bindData(items, pos, extra);
        // Copies the row's visibility, so an empty row hides the whole scroller as well.
        setVisibility(row.getVisibility());
    }
}
