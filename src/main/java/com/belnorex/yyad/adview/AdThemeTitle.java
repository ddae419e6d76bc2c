/*
 * A text view that shows an ad item's title and takes no space when the title is empty. bind reads
 * only the title and compares the position string, so it can be called again for each new item.
 */
package com.belnorex.yyad.adview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.R;
import com.belnorex.yyad.addata.BaseAdItem;

/**
 * The title line over a fund card: the ad's title, hidden when it has none.
 */
public class AdThemeTitle extends AppCompatTextView {

    public AdThemeTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(BaseAdItem ad, String pos) {
        setText(ad.getTitle());
        // GONE rather than INVISIBLE, so an empty or null title leaves no blank line.
        setVisibility(TextUtils.isEmpty(ad.getTitle()) ? GONE : VISIBLE);
        // On the position AdManager reports as the service position, the text turns text_primary;
        // other positions keep the color already set.
        if (TextUtils.equals(pos, AdManager.getServiceAdPos())) {
            setTextColor(ContextCompat.getColor(getContext(), R.color.text_primary));
        }
    }
}
