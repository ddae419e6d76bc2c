/*
 * Builds one equal-width title per string in a horizontal row and keeps exactly one of them
 * highlighted in step with a ViewPager. Taps go through selectTab, which moves the pager and
 * repaints the titles. Swipes come back through the page-change listener into the same repaint.
 * The pager is optional: without one, a tap only moves the highlight.
 */
package com.lormevio.stock.ui.customview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.stock.R;

import java.util.List;

/**
 * A row of titles over a ViewPager: tapping a title shows its page, and the title of the shown
 * page is highlighted.
 */
public class LormevioTabSwitch extends LinearLayout {

    private ViewPager viewPager;

    public LormevioTabSwitch(Context context) {
        this(context, null);
    }

    public LormevioTabSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Each call adds another listener to the pager, and none is ever removed.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showSelected(position);
            }
        });
    }

    public void setTabTitles(List<String> titles) {
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            final int position = i;
            TextView title = new TextView(getContext());
            title.setText(titles.get(i));
            title.setGravity(Gravity.CENTER);
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                }
            });
            // Width 0 with weight 1 splits the row evenly, so three titles each take a third.
            addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Calling setViewPager first makes the initial highlight match the pager's page; otherwise
        // the first title is highlighted.
        showSelected(viewPager == null ? 0 : viewPager.getCurrentItem());
    }

    public void selectTab(int index) {
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
        showSelected(index);
    }

    private void showSelected(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView title = (TextView) getChildAt(i);
            // An index outside the children, such as -1, leaves every title plain. Every child is
            // cast to TextView, so only the titles built above may be added to this layout.
            title.setSelected(i == index);
            title.setTextColor(ContextCompat.getColor(getContext(), i == index ? R.color.yellow_ffb35a : R.color.gray_999999));
        }
    }
}
