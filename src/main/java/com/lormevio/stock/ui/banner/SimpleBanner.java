/*
 * A FrameLayout that holds a BannerViewPager and a dot row. setData builds one view per page
 * through the BannerViewFactory and hands them to the adapter. A Runnable on a main-looper Handler
 * advances the pager every three seconds. A page listener recolours the dots and, once a scroll
 * settles on one of the two copy pages, jumps without animation to the real page for the same
 * item. The field count, the number of real items, is shared by all of these and turns looping off
 * below 2.
 */
package com.lormevio.stock.ui.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A banner that shows one page per item, turns to the next page every few seconds and wraps
 * round: with more than one item the pages are the last item, every item, then the first item,
 * so the pager can go on in one direction. A row of dots shows the current item.
 */
public class SimpleBanner extends FrameLayout {

    private static final long TURN_DELAY_MS = 3000;

    private final BannerViewPager viewPager;
    private final BannerPagerAdapter adapter = new BannerPagerAdapter();
    private final LinearLayout dots;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerViewFactory viewFactory;
    private int selectedColor = 0xFF777777;
    private int unselectedColor = 0xFFCCCCCC;
    /**
     * Counts real items, not pages; with 2 or more items the adapter holds count + 2 pages.
     */
    private int count;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // Always moves forward one page; the listener below makes the copy page at the end
            // wrap round.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            // Reposts itself, so one post keeps the loop going; every restart removes the Runnable
            // first, so only one loop ever runs.
            handler.postDelayed(this, TURN_DELAY_MS);
        }
    };

    public SimpleBanner(Context context) {
        this(context, null);
    }

    public SimpleBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new BannerViewPager(context);
        viewPager.setAdapter(adapter);
        try {
            // Reflection puts a BannerScroller into ViewPager's private mScroller field; any
            // failure lands in the catch below.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(viewPager, new BannerScroller(context));
        } catch (Exception e) {
            // the pager keeps its own scroller
        }
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotsParams.bottomMargin = dp(8);
        addView(dots, dotsParams);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Maps the page to its item, so a copy page lights the same dot as its real page.
                showDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Jumps wait for the idle state so they never interrupt a running scroll; with
                // fewer than 2 items there are no copy pages.
                if (state != ViewPager.SCROLL_STATE_IDLE || count < 2) {
                    return;
                }
                int current = viewPager.getCurrentItem();
                // Example with items A B C and count 3: the pages are C A B C A, so page 0 (a copy
                // of C) jumps to 3 and page 4 (a copy of A) jumps to 1.
                if (current == 0) {
                    viewPager.setCurrentItem(count, false);
                } else if (current == count + 1) {
                    viewPager.setCurrentItem(1, false);
                }
            }
        });
    }

    /**
     * Must be set before setData, which calls the factory for every page.
     */
    public SimpleBanner setViewFactory(BannerViewFactory viewFactory) {
        this.viewFactory = viewFactory;
        return this;
    }

    /**
     * The colours apply at the next showDot, which runs on a page change or in setData.
     */
    public SimpleBanner setIndicatorColor(int color) {
        unselectedColor = color;
        return this;
    }

    public SimpleBanner setIndicatorSelectedColor(int color) {
        selectedColor = color;
        return this;
    }

    public SimpleBanner setOnBannerClickListener(BannerClickListener listener) {
        adapter.setClickListener(listener);
        return this;
    }

    /**
     * Shows the items from the first one; an empty list keeps what is shown.
     */
    @SuppressWarnings("unchecked")
    public void setData(List<?> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // Stops the turn loop while the pages are rebuilt; it restarts at the end when there is
        // more than one item.
        handler.removeCallbacks(turn);
        count = data.size();
        List<Object> pages = new ArrayList<>();
        if (count > 1) {
            pages.add(data.get(count - 1));
        }
        pages.addAll(data);
        if (count > 1) {
            pages.add(data.get(0));
        }
        List<View> views = new ArrayList<>();
        for (Object item : pages) {
            // Makes a fresh view for every page, copies included, so the two copy pages are
            // separate views bound to the same items.
            View view = viewFactory.createView(getContext());
            viewFactory.bindView(getContext(), item, view);
            views.add(view);
        }
        adapter.setViews(views);
        dots.removeAllViews();
        // A single item gets no dots, because the count > 1 test fails on the first pass.
        for (int i = 0; i < count && count > 1; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.leftMargin = params.rightMargin = dp(3);
            dots.addView(dot, params);
        }
        viewPager.setScrollEnabled(count > 1);
        // Page 1 holds the first item when copy pages exist; with one item, that item is page 0.
        viewPager.setCurrentItem(count > 1 ? 1 : 0, false);
        showDot(viewPager.getCurrentItem());
        if (count > 1) {
            handler.postDelayed(turn, TURN_DELAY_MS);
        }
    }

    private void showDot(int page) {
        // Converts a page to an item index. With count 3, page 1 gives 0, page 3 gives 2, page 0
        // gives (-1+3)%3 = 2 and page 4 gives (3+3)%3 = 0. Adding count keeps page 0 from going
        // negative.
        int selected = count > 1 ? (page - 1 + count) % count : 0;
        for (int i = 0; i < dots.getChildCount(); i++) {
            // Builds a new oval drawable for each dot on every call, so a colour set through the
            // setters shows the next time.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == selected ? selectedColor : unselectedColor);
            dots.getChildAt(i).setBackground(shape);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removes any pending turn first, so reattaching never starts a second loop.
        handler.removeCallbacks(turn);
        if (count > 1) {
            handler.postDelayed(turn, TURN_DELAY_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so a detached banner no longer turns its pager.
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    private int dp(float value) {
        // Converts dp to pixels, rounded to the nearest pixel: 6 dp at density 1.5 is 9.0 + 0.5,
        // which truncates to 9.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
