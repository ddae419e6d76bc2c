/*
 * Shows a publicity ad as four text labels, a top line and a lower line on both the left and the
 * right, filled from the first ad in the list. The view is hidden when the list is empty or that
 * ad is invalid. For the service position, applyTheme also sets primary and secondary text colors
 * and a white background.
 */
package com.belnorex.yyad.adview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnorex.yyad.AdBindable;
import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.R;
import com.belnorex.yyad.addata.PublicityAdData;

import java.util.List;

public class AdTitleView extends LinearLayout implements AdBindable<PublicityAdData> {

    private TextView titleLeftTop;
    private TextView titleRightTop;
    private TextView titleLeftBelow;
    private TextView titleRightBelow;
    private View root;
    private Context context;
    private String pos;
    public AdTitleView(Context context) {
        super(context);
        init(context);
    }

    private void applyTheme()
    {
        // Other positions keep the colors and background from the inflated layout.
        if (TextUtils.equals(pos, AdManager.getServiceAdPos())) {
            int textColor1 = ContextCompat.getColor(context, R.color.text_primary);
            int textColor2 = ContextCompat.getColor(context, R.color.text_second);

            titleLeftTop.setTextColor(textColor1);
            titleRightTop.setTextColor(textColor1);

            titleLeftBelow.setTextColor(textColor2);
            titleRightBelow.setTextColor(textColor2);

            root.setBackgroundColor(ContextCompat.getColor(context,R.color.white));

        }
    }

    private void init(Context context) {
        this.context = context;

        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.ad_title_view, this, true);

        root = findViewById(R.id.root_view);
        titleLeftTop = findViewById(R.id.title_left_top);
        titleLeftBelow = findViewById(R.id.title_left_below);
        titleRightTop = findViewById(R.id.title_right_top);
        titleRightBelow = findViewById(R.id.title_right_below);
    }

    @Override
    public void bindData(List<PublicityAdData> list, String pos, String extra) {
        // Stored before the empty check, so applyTheme compares against the latest position.
        this.pos = pos;
        if (list == null || list.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        // Only the first ad is used, and the rest of the list is ignored.
        PublicityAdData ad = list.get(0);
        if (!ad.isValid()) {
            setVisibility(GONE);
            return;
        }
        // When themed, the top labels use the primary color and the lower labels the secondary
        // color.
        titleLeftTop.setText(ad.getLeftTop());
        titleRightTop.setText(ad.getRightTop());
        titleLeftBelow.setText(ad.getLeftBelow());
        titleRightBelow.setText(ad.getRightBelow());
        applyTheme();
    }
}
