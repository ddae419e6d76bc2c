/*
 * Builds a bottom bar of equal-width tabs from TabItem entries, each a TabView with an icon over a
 * title, and ties the bar to a ViewPager. A tap first repaints the tabs and moves the pager, then
 * tells the optional OnTabClickListener. A swipe reaches the same repaint through the pager's
 * page-change listener. tabViews mirrors the children in order, so a tab's position is both its
 * list index and its page index. setTabs must run before any selection, because until then there
 * are no tabs to repaint and no pager.
 */
package com.lormevio.stock.ui.customview;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.stock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's bottom tab bar: one icon and title per tab, each tab showing one page of the
 * ViewPager. The selected tab shows its selected icon and the highlight colour.
 */
public class TabLayout extends LinearLayout {

    /**
     * Holds the same TabViews as the layout's children, in the same order, so showSelected can
     * reach them without casting children.
     */
    private final List<TabView> tabViews = new ArrayList<>();
    private ViewPager viewPager;
    /**
     * Optional; while it is null, a tap only selects the tab.
     */
    private OnTabClickListener onTabClickListener;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    public void setTabs(List<TabItem> items, ViewPager pager) {
        // pager must not be null. Its listener is added on every call and never removed, so
        // calling setTabs again stacks another listener on the pager.
        removeAllViews();
        tabViews.clear();
        viewPager = pager;
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            final TabView tabView = new TabView(getContext(), items.get(i));
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection happens before the callback, so the listener already sees the new
                    // tab checked and the pager moved.
                    setSelectedTab(position);
                    if (onTabClickListener != null) {
                        onTabClickListener.onTabClick(position, tabView.item, tabView);
                    }
                }
            });
            tabViews.add(tabView);
            // Width 0 with weight 1 gives four tabs a quarter of the bar each.
            addView(tabView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showSelected(position);
            }
        });
    }

    public void setSelectedTab(int index) {
        showSelected(index);
        // Skips the call when the pager already shows that page. false jumps to the page without
        // the slide animation.
        if (viewPager != null && viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, false);
        }
    }

    private void showSelected(int index) {
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setChecked(i == index);
        }
    }

    /**
     * The icons are drawable resource ids: selectedIconRes shows while the tab is checked,
     * unselectedIconRes otherwise.
     */
    public static class TabItem {
        public int index;
        public String title;
        public int selectedIconRes;
        public int unselectedIconRes;

        public TabItem(int index, String title, @DrawableRes int selectedIconRes, @DrawableRes int unselectedIconRes) {
            this.index = index;
            this.title = title;
            this.selectedIconRes = selectedIconRes;
            this.unselectedIconRes = unselectedIconRes;
        }
    }

    public static class TabView extends LinearLayout {
        private final TabItem item;
        private final ImageView icon;
        private final TextView title;

        public TabView(Context context, TabItem item) {
            super(context);
            this.item = item;
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            icon = new ImageView(context);
            // 24 dp converted to pixels for the current display, for example 72 px at density 3.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
            addView(icon, new LayoutParams(size, size));
            title = new TextView(context);
            title.setText(item.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // Every tab starts unchecked; one is checked only when showSelected runs.
            setChecked(false);
        }

        void setChecked(boolean checked) {
            // Also sets the view's selected state, which state-based drawables and colour lists on
            // this view react to.
            setSelected(checked);
            icon.setImageResource(checked ? item.selectedIconRes : item.unselectedIconRes);
            title.setTextColor(ContextCompat.getColor(getContext(), checked ? R.color.yellow_ffb35a : R.color.gray_999999));
        }
    }

    public interface OnTabClickListener {
        void onTabClick(int index, TabItem item, TabView view);
    }
}
