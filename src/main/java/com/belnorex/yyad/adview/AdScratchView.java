/*
 * Shows one scratch card ad, either an image or a text panel (title, amount and button) beneath a
 * scratch mask, with the style chosen by whether the ad has an image URL. bindData keeps the first
 * ad if it is valid; the chosen style then sets the mask text, restores or arms the mask through
 * SharedPreferences, and wires the tap to record an event and open the ad. A finished scratch is
 * stored under the position and ad id, so the mask stays hidden on later binds. In image style,
 * the image load callback enables scratching once the picture arrives, and attach and detach
 * restart and cancel that load.
 */
package com.belnorex.yyad.adview;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnorex.yyad.AdBindable;
import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.R;
import com.belnorex.yyad.addata.ScratchAdData;
import com.belnorex.yyad.widget.ImageViewWithCallback;
import com.belnorex.yyad.widget.ScratchView;

import java.util.List;

public class AdScratchView extends FrameLayout implements AdBindable<ScratchAdData> {

    private View content;
    private ImageViewWithCallback image;
    private TextView title;
    private TextView money;
    private TextView button;
    private ScratchView scratch;
    private ScratchAdData ad;
    private String pos;
    private Context context;

    public AdScratchView(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void setupScratch() {
        // a finished scratch is remembered per position and ad
        final SharedPreferences preferences = getContext().getSharedPreferences("jzad", Context.MODE_PRIVATE);
        // For position "home" and an ad id of 12 the key is "home_12", so the same ad shown at two
        // positions is scratched separately.
        final String key = pos + "_" + ad.getId();
        if (preferences.getBoolean(key, false)) {
            scratch.setHasFinishScratch(true);
            scratch.setVisibility(GONE);
        } else {
            scratch.setCanScratch(true);
            scratch.setVisibility(VISIBLE);
            scratch.setScratchOkListener(new ScratchView.OnScratchOkListener() {
                @Override
                public void onScratchOk() {
                    // Saved with apply, which writes asynchronously; the mask's own state in this
                    // view is not changed here.
                    preferences.edit().putBoolean(key, true).apply();
                }
            });
        }
    }

    private void init(Context context) {
        this.context=context;
        LayoutInflater.from(getContext()).inflate(R.layout.ad_scratch_view, this, true);
        this.image = findViewById(R.id.scratch_style_image);
        this.content = findViewById(R.id.scratch_style_content);
        this.title = findViewById(R.id.content_title);
        this.money = findViewById(R.id.content_money);
        this.button = findViewById(R.id.content_button);
        this.scratch = findViewById(R.id.scratch_mask);
        // This listener opens the ad URL in a web page titled with the ad name. The chosen style
        // later replaces it on either the image or the button, and the other view keeps it.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ad != null && !TextUtils.isEmpty(ad.getUrl())) {
                    getContext().startActivity(AdManager.getModuleAdapter().getOpenWebIntent(getContext(),
                            ad.getUrl(), ad.getName(),
                            null,null,false,null));
                }
            }
        };
        this.image.setOnClickListener(listener);
        this.button.setOnClickListener(listener);
    }

    private void showImageStyle() {
        image.setVisibility(VISIBLE);
        content.setVisibility(GONE);
        // Clears any text-style background left over from an earlier bind of the same view.
        content.setBackgroundResource(0);
        scratch.setContentText(ad.getScratchText());
        setupScratch();
        loadImage();

        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                AdManager.getModuleAdapter().recordEvent(getContext(), pos, "刮刮乐广告", "url", ad.getUrl());
                AdManager.openAd(getContext(), ad);
            }
        });
        setBackgroundResource(R.drawable.skin_bg_view_selector);
    }

    private void loadImage() {
        AdManager.getModuleAdapter().cancelLoadImage(image);
        if (ad != null && !TextUtils.isEmpty(ad.getImageUrl())) {
            // The callback is set before the load starts and enables scratching once the image has
            // loaded.
            image.setImageLoadedCallback(new Runnable() {
                @Override
                public void run() {
                    scratch.setCanScratch(true);
                }
            });
            AdManager.getModuleAdapter().loadImageToView(ad.getImageUrl(), image, 0, this);
        }
    }

    private void showTextStyle() {
        image.setVisibility(GONE);
        content.setVisibility(VISIBLE);
        scratch.setContentText(ad.getScratchText());
        content.setBackgroundResource(R.drawable.bg_scratch_background);
        setupScratch();
        this.title.setText(ad.getContentTitle());
        this.money.setText(ad.getMoney());
        this.button.setText(ad.getButtonText());
        this.button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                AdManager.getModuleAdapter().recordEvent(getContext(), pos, "刮刮乐广告", "url", ad.getUrl());
                AdManager.openAd(getContext(), ad);
            }
        });
        setBackgroundResource(R.drawable.skin_bg_view_selector);
    }

    @Override
    public void bindData(List<ScratchAdData> datas, String pos, String extra) {
        this.pos = pos;
        if (datas == null || datas.size() == 0) {
            setVisibility(GONE);
            return;
        }
        this.ad = datas.get(0);
        if (!ad.isValid()) {
            setVisibility(GONE);
            return;
        }
        // A non-empty image URL selects image style; otherwise the text panel is shown.
        if (!TextUtils.isEmpty(ad.getImageUrl())) {
            showImageStyle();
        } else {
            showTextStyle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // In text style the image URL is empty, so this call only cancels.
        loadImage();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AdManager.getModuleAdapter().cancelLoadImage(image);
    }
}
