/*
 * ViewPager adapter serving a list of prebuilt banner views and forwarding taps on them to a
 * BannerClickListener.
 */
package com.lormevio.stock.ui.banner;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

class BannerPagerAdapter extends PagerAdapter {

    private final List<View> views = new ArrayList<>();
    private BannerClickListener listener;

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = views.get(position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null && !views.isEmpty()) {
                    // Taps report position - 1, so page 3 reports 2; with a single view the report
                    // is always 0.
                    listener.onBannerClick(views.size() == 1 ? 0 : position - 1);
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setViews(List<View> views) {
        // Null or empty input is ignored and the current views stay; otherwise the list is
        // replaced and the pages are rebuilt.
        if (views == null || views.isEmpty()) {
            return;
        }
        if (!this.views.isEmpty()) {
            this.views.clear();
        }
        this.views.addAll(views);
        notifyDataSetChanged();
    }

    public void setClickListener(BannerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager drop and re-instantiate every page after
        // notifyDataSetChanged, so replaced views appear.
        return POSITION_NONE;
    }
}
