/*
 * Shows one notice ad as a fixed-height horizontal row holding an icon and text; tapping the row
 * records an event and opens the ad. bindData uses only the first ad and hides the row when the
 * list is empty, the text is empty or the ad is invalid. The icon load starts on bind and again on
 * each attach, and is cancelled on detach, always using the stored ad.
 */
package com.belnorex.yyad.adview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnorex.yyad.AdBindable;
import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.AdUtils;
import com.belnorex.yyad.R;
import com.belnorex.yyad.addata.IconAdData;

import java.util.List;

public class AdNoticeView extends LinearLayout implements AdBindable<IconAdData> {
    private TextView text;
    private ImageView icon;
    private IconAdData ad;
    private String pos;
    private Context context;

    public AdNoticeView(Context context) {
        super(context);
        init(context);
    }

    private void loadIcon() {
        AdManager.getModuleAdapter().cancelLoadImage(icon);
        // With no ad bound yet, as on an attach before any bind, only the cancel runs.
        if (ad != null && !TextUtils.isEmpty(ad.getIconUrl())) {
            AdManager.getModuleAdapter().loadImageToView(ad.getIconUrl(), icon, 0, this);
        }
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        // A skin drawable from the module adapter is preferred, and the packaged selector is used
        // when none is returned.
        Drawable drawable = AdManager.getModuleAdapter().getSkinDrawable(context, "skin_bg_view_selector");
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(context, R.drawable.skin_bg_view_selector);
        }
        //noinspection deprecation
        setBackgroundDrawable(drawable);
        // Inflated with this view as root and attached, so the icon and text become children of
        // this row.
        LayoutInflater.from(context).inflate(R.layout.ad_notice_view, this, true);

        this.icon = findViewById(R.id.ad_notice_icon);
        this.text = findViewById(R.id.ad_notice_text);
    }

    private void applyTheme() {
        // Only the service position gets the primary text color; for that position the background
        // is also reset to the packaged selector, which replaces any skin drawable set in init.
        if (TextUtils.equals(pos, AdManager.getServiceAdPos())) {
            text.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
            setBackgroundResource(R.drawable.skin_bg_view_selector);
        }
    }

    @Override
    public void bindData(List<IconAdData> list, String pos, String extra) {
        this.pos = pos;
        if (list == null || list.size() == 0) {
            setVisibility(GONE);
            return;
        }

        final IconAdData ad = list.get(0);
        // Stored before the checks below, so a later attach reloads this ad's icon even when the
        // row was hidden.
        this.ad = ad;
        if (TextUtils.isEmpty(ad.getText())) {
            setVisibility(GONE);
            return;
        }
        if (!ad.isValid()) {
            setVisibility(GONE);
            return;
        }
        loadIcon();
        this.text.setText(ad.getText());
        applyTheme();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records against the position given to this bind; a later bind replaces the
                // listener with one for its own ad.
                AdManager.getModuleAdapter().recordEvent(getContext(), pos, "通知广告", "url", ad.getUrl());
                AdManager.openAd(getContext(), ad);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadIcon();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AdManager.getModuleAdapter().cancelLoadImage(icon);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // fixed 40dp height unless the parent demands an exact one
        heightMeasureSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ?
                heightMeasureSpec : MeasureSpec.makeMeasureSpec(AdUtils.dip2px(getContext(), 40),
                MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
