/*
 * A ViewPager that shows banner items one page each. bindData filters the list by date, sorts it
 * and refreshes the adapter, which builds pages on demand from the same items list. Because
 * getItemPosition answers POSITION_NONE, every rebind rebuilds all pages from the new data. Each
 * page records a click event and then opens its item. Image loads use this view as their tag and
 * are cancelled when it leaves the window.
 */
package com.belnorex.yyad.adview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnorex.yyad.AdBindable;
import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.AdUtils;
import com.belnorex.yyad.R;
import com.belnorex.yyad.addata.BannerAdData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Image banner: one page per valid item, swiped sideways. A click opens the page's item.
 */
public class BannerAdView extends ViewPager implements AdBindable<BannerAdData> {
    /**
     * Read by BannerAdapter; final, so each bind clears and refills it in place and the adapter
     * always sees the current items.
     */
    private final List<BannerAdData> items = new ArrayList<>();
    private String pos;

    public BannerAdView(Context context) {
        super(context);
        // Full width and 150dp high; dip2px converts the height for the screen density.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                AdUtils.dip2px(context, 150)));
        // The adapter is set once here; bindData changes only the data behind it.
        setAdapter(new BannerAdapter());
    }

    @Override
    public void bindData(List<BannerAdData> list, String pos, String extra) {
        this.pos = pos;
        // Items outside their date window are dropped at bind time and are not checked again while
        // the banner is shown.
        items.clear();
        if (list != null) {
            for (BannerAdData item : list) {
                if (item.isValid()) {
                    items.add(item);
                }
            }
        }
        // Sorted by order after filtering; ties keep their input order because Collections.sort is
        // stable.
        Collections.sort(items);
        // Combined with POSITION_NONE this makes the pager discard and rebuild every page.
        getAdapter().notifyDataSetChanged();
        // No valid items, or a null list, collapses the banner.
        setVisibility(items.isEmpty() ? GONE : VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels pending image loads tagged with this view.
        AdManager.getModuleAdapter().cancelLoadImageByTag(this);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page is its own key object, so a view matches only itself.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // final so the click listener below captures this page's item.
            final BannerAdData item = items.get(position);
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.ad_banner_item, container, false);
            ((TextView) page.findViewById(R.id.ad_item_title)).setText(item.getTitle());
            // A null or empty URL skips the load, leaving the image view as the layout sets it.
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                AdManager.getModuleAdapter().loadImageToView(item.getImageUrl(),
                        (ImageView) page.findViewById(R.id.ad_item_image), 0, BannerAdView.this);
            }
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is recorded before the item opens, with the position from the last
                    // bind and the item's URL.
                    AdManager.getModuleAdapter().recordEvent(getContext(), pos, "轮播广告", "url", item.getUrl());
                    AdManager.openAd(getContext(), item);
                }
            });
            // The page must be added here; destroyItem removes the same view.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Marks every page as gone on notifyDataSetChanged, so no page keeps showing an item
            // from an earlier bind.
            return POSITION_NONE;
        }
    }
}
