/*
 * Runs a three-page onboarding pager. initData builds one IntroModel per page, and initToolbar
 * derives the pager's fragments, the dot row and the offscreen limit from that list, so the list
 * must be filled first. Each page change goes through showPageState, which moves the selected dot.
 * On the last page it also swaps the dots and skip label for the begin button and grows that
 * button with an animator. Begin and skip both store INTRO_VERSION as "1", the flag StartActivity
 * checks to skip the intro later, then open StockMainActivity.
 */
package com.lormevio.stock.component.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.stock.R;
import com.lormevio.stock.base.BaseActivity;
import com.lormevio.stock.base.CommonFragmentPagerAdapter;
import com.lormevio.stock.component.fragment.IntroFragment;
import com.lormevio.stock.util.AppUtils;
import com.lormevio.stock.util.PreferenceUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends BaseActivity {
    /**
     * Single source for the pages; its order fixes page order, fragment order and dot order.
     */
    private final List<IntroModel> introModels = new ArrayList<>(3);
    private CommonFragmentPagerAdapter pagerAdapter;
    private TextView   skipButton;
    private TextView   beginButton;
    private LinearLayout dotsLayout;
    private List<View> dotViews;
    private ShapeDrawable unselectedDot;
    private ShapeDrawable selectedDot;
    private ValueAnimator beginAnimator;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_intro;
    }

    @Override
    protected boolean enableSwipeBack() {
        return false;
    }

    @Override
    protected boolean isLightStatusBar() {
        return false;
    }

    @Override
    protected void initData() {
        super.initData();
        introModels.add(new IntroModel(0, R.drawable.intro_1, getString(R.string.intro_text1)));
        introModels.add(new IntroModel(1, R.drawable.intro_2, getString(R.string.intro_text2)));
        introModels.add(new IntroModel(2, R.drawable.intro_3, getString(R.string.intro_text3)));
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        ViewPager viewPager = findViewById(R.id.intro_view_pager);
        // With three models the limit is 2, so every page stays alive and none is rebuilt while
        // swiping.
        viewPager.setOffscreenPageLimit(introModels.size() - 1);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                showPageState(position);
            }
        });
        pagerAdapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), createFragments());
        viewPager.setAdapter(pagerAdapter);
        dotsLayout = findViewById(R.id.bottom_dot);
        beginButton = findViewById(R.id.intro_begin);
        skipButton = findViewById(R.id.tv_skip);
        // Two drawables are created once and shared by all dot views, so a dot changes state by
        // swapping which one it references, not by recoloring.
        selectedDot = createDotDrawable();
        selectedDot.getPaint().setColor(ContextCompat.getColor(this, R.color.yellow_ff7e39));
        unselectedDot = createDotDrawable();
        unselectedDot.getPaint().setColor(ContextCompat.getColor(this, R.color.peach_puff));
        // createDots needs both drawables and dotsLayout assigned above, and initAnimator needs
        // beginButton.
        dotViews = createDots();
        initAnimator();

        bindClickViews(beginButton,skipButton);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.intro_begin:
            case R.id.tv_skip:
                // Any non-empty value makes StartActivity show the splash instead of this intro on
                // later launches.
                PreferenceUtil.putString("INTRO_VERSION", "1");
                startActivity(new Intent(this, StockMainActivity.class));
                finish();
        }
    }

    private List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>(introModels.size());
        for (IntroModel introModel : introModels) {
            fragments.add(IntroFragment.newInstance(introModel));
        }
        return fragments;
    }

    private List<View> createDots() {
        final int size = introModels.size();
        List<View> dotViews = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            View view = new View(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    AppUtils.dpToPx(5), AppUtils.dpToPx(5));
            // The first page starts selected, and every later dot gets a 22dp left gap, giving 5dp
            // dots spaced 22dp apart.
            if (i == 0) {
                view.setBackgroundDrawable(selectedDot);
            } else {
                lp.leftMargin = AppUtils.dpToPx(22);
                view.setBackgroundDrawable(unselectedDot);
            }
            view.setLayoutParams(lp);
            dotsLayout.addView(view);
            dotViews.add(view);
        }
        return dotViews;
    }

    private void showPageState(int position) {
        updateDots(position);
        // getCount() - 1 is the last index, so with three pages the button shows only at position
        // 2, and the animator restarts from zero height each time that page is reached.
        if (pagerAdapter.getCount() - 1 == position) {
            beginButton.setVisibility(View.VISIBLE);
            dotsLayout.setVisibility(View.GONE);
            skipButton.setVisibility(View.GONE);
            beginAnimator.start();
        } else {
            beginButton.setVisibility(View.GONE);
            dotsLayout.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateDots(int position) {
        final int size = dotViews.size();
        // Stops before the last dot: on the last page the whole row is hidden, and that dot keeps
        // the unselected background createDots gave it.
        for (int i = 0; i < size - 1; i++) {
            dotViews.get(i).setBackgroundDrawable(position == i ? selectedDot : unselectedDot);
        }
    }

    private void initAnimator() {
        // Animates the begin button's height from 0 to 45dp over 200 ms, and each frame writes the
        // value both through setHeight and into the layout params.
        beginAnimator = ValueAnimator.ofFloat(0, AppUtils.dpToPx(45));
        beginAnimator.setDuration(200);
        beginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float height = (float) animation.getAnimatedValue();
                beginButton.setHeight((int) height);
                beginButton.getLayoutParams().height = (int) height;
            }
        });
        beginAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                beginButton.clearAnimation();
            }
        });
    }

    private ShapeDrawable createDotDrawable() {
        OvalShape dotShape = new OvalShape();
        return new ShapeDrawable(dotShape);
    }

    /**
     * Serializable data for one page, handed to IntroFragment.newInstance; position matches the
     * model's index in introModels.
     */
    public static class IntroModel implements Serializable {
        public int    position;
        @DrawableRes
        public int    gifRes;
        public String introText;

        public IntroModel() {
        }

        public IntroModel(int position, int gifRes, String introText) {
            this.position = position;
            this.gifRes = gifRes;
            this.introText = introText;
        }
    }
}
