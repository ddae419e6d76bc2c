/*
 * PagerAdapter over an owned item list where each page is a newly inflated layout that the
 * subclass binds through a PagerItemHolder. The page view itself is the key object given to the
 * ViewPager, and each data change makes the pager rebuild its pages.
 */
package com.lormevio.stock.base;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseViewPagerAdapter<T> extends PagerAdapter {
    private final List<T> items = new ArrayList<>();
    protected Context context;

    public BaseViewPagerAdapter() {
    }

    public BaseViewPagerAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<T> items) {
        setItems(items, false);
    }

    public void setItems(List<T> items, boolean addAll) {
        // Null or empty input is ignored; otherwise the list is appended to or replaced, as in the
        // recycler adapter.
        if (items == null || items.isEmpty()) return;
        if (addAll) {
            this.items.addAll(items);
        } else {
            if (!this.items.isEmpty()) {
                this.items.clear();
            }
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The identity check works because instantiateItem returns the page view as its key.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and re-create every page on
        // notifyDataSetChanged, so new data reaches pages already on screen.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // convertView is null, so a new view and holder are inflated for every page; the item is
        // bound only when it is not null.
        PagerItemHolder holder = PagerItemHolder.obtain(null, container, getLayoutId(), position);
        View view = holder.getRootView();
        if (getItem(position) != null)
            bindItem(position, holder, getItem(position));

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public T getItem(int position) {
        // Same as position < size; out-of-range positions return null.
        return (position >= 0 && position <= items.size() - 1) ? items.get(position) : null;
    }

    @LayoutRes
    protected abstract int getLayoutId();

    public abstract void bindItem(int position, PagerItemHolder holder, T item);
}
