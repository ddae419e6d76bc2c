/*
 * Base for ad views that lay out each item as one inflated row or cell. Subclasses pass the
 * orientation, item layout and event name to the constructor. bindData clears the children, keeps
 * items still in their date window, sorts them by order and inflates one view per item; bindItem
 * fills the shared ids, where desc and image are optional. Image loads use this view as their tag
 * and are cancelled when it detaches.
 */
package com.belnorex.yyad.adview;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnorex.yyad.AdBindable;
import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.R;
import com.belnorex.yyad.addata.BaseAdItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows each valid item of an ad, in order, as one inflated row or cell (image, title, desc).
 * A click records the event and opens the item.
 */
public abstract class BaseItemsAdView<T extends BaseAdItem> extends LinearLayout implements AdBindable<T> {
    private final int itemLayoutId;
    /**
     * Label recorded with every click, fixed per subclass.
     */
    private final String eventName;
    /**
     * Set by bindData and read by the click listeners at click time, so a click reports the
     * position of the latest bind.
     */
    private String pos;

    public BaseItemsAdView(Context context, int orientation, @LayoutRes int itemLayoutId, String eventName) {
        super(context);
        setOrientation(orientation);
        this.itemLayoutId = itemLayoutId;
        this.eventName = eventName;
    }

    @Override
    public void bindData(List<T> items, String pos, String extra) {
        this.pos = pos;
        // Old rows are removed first, so a rebind never adds to the previous ones.
        removeAllViews();
        List<T> shown = new ArrayList<>();
        if (items != null) {
            for (T item : items) {
                if (item.isValid()) {
                    shown.add(item);
                }
            }
        }
        // Null, empty or all-expired input hides the view and inflates nothing.
        if (shown.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        Collections.sort(shown);
        for (T item : shown) {
            // Inflated against this parent but not attached, so the layout's own params apply;
            // addView attaches it.
            View view = LayoutInflater.from(getContext()).inflate(itemLayoutId, this, false);
            bindItem(view, item);
            addView(view);
        }
        setVisibility(VISIBLE);
    }

    private void bindItem(View view, final T item) {
        // Every item layout needs ad_item_title, since it is used without a null check.
        TextView title = view.findViewById(R.id.ad_item_title);
        title.setText(item.getTitle());
        TextView desc = view.findViewById(R.id.ad_item_desc);
        // desc is optional: layouts without ad_item_desc skip it.
        if (desc != null) {
            desc.setText(item.getDesc());
        }
        ImageView image = view.findViewById(R.id.ad_item_image);
        // The image loads only when the layout has ad_item_image and the URL is not empty.
        if (image != null && !TextUtils.isEmpty(item.getImageUrl())) {
            AdManager.getModuleAdapter().loadImageToView(item.getImageUrl(), image, 0, this);
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdManager.getModuleAdapter().recordEvent(getContext(), pos, eventName, "url", item.getUrl());
                AdManager.openAd(getContext(), item);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels pending image loads tagged with this view.
        AdManager.getModuleAdapter().cancelLoadImageByTag(this);
    }
}
