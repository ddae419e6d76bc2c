/*
 * Gives every screen a fixed setup sequence run from onCreate: hooks for pre-create work, data,
 * intent parsing and layout, then toolbar, listeners, widgets and a final step, with swipe-back
 * and status bar styling applied in between. A static list tracks live activities so
 * finishAllExceptLogin can close every screen except login ones. Shared helpers cover click
 * binding, navigation, toasts, network checks and a single loading dialog.
 */
package com.lormevio.stock.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.lormevio.stock.R;
import com.lormevio.stock.common.EventBus;
import com.lormevio.stock.component.activity.login.LoginActivity;
import com.lormevio.stock.rx.rxlife.components.RxLifeActivity;
import com.lormevio.stock.util.AppUtils;
import com.lormevio.stock.util.NetworkUtil;
import com.lormevio.stock.util.StatusBarHelper;
import com.lormevio.stock.util.StringUtils;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;

/**
 * Base screen class with a fixed onCreate hook order. It registers with EventBus and the static
 * activity stack, and reports Umeng page stats on resume and pause.
 */
public abstract class BaseActivity extends RxLifeActivity implements View.OnClickListener {
    // context
    protected Activity activity;
    /**
     * Both fields point to this instance and are set first in onCreate, so they are null only
     * before that.
     */
    protected Context context;

    private View contentView;
    private Dialog loadingDialog;

    /**
     * Live activities in registration order, most recent last; every access holds the BaseActivity
     * class lock, either through the static synchronized methods or the block in onDestroy.
     */
    private static LinkedList<Activity> activityStack = new LinkedList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        activity = this;
        context = this;

        // preCreate runs before super.onCreate, so it is the hook for work that must happen before
        // the superclass creation step.
        preCreate();
        super.onCreate(savedInstanceState);
        // 初始化参数
        initData();
        // 解析Intent数据
        if (getIntent() != null) {
            // Intent data is parsed before the layout is inflated, so handleIntent cannot reach
            // any views.
            handleIntent(getIntent());
        }
        // Inflated with a null parent, so layout params on the layout's root element are not
        // applied.
        contentView = LayoutInflater.from(this).inflate(getLayoutId(), null);
        setContentView(contentView);
        // Slidr is attached after setContentView, once the content exists; subclasses opt out
        // through enableSwipeBack.
        if (enableSwipeBack()) {
            setupSwipeBack();
        }

        registerActivity(this);
        EventBus.getInstance().register(this);

        initStatusBar();

        // These four hooks run after the content view is set, so findViewById works in each of
        // them.
        initToolbar();
        initListeners();
        initWidgets();
        afterInit();
    }

    public void initStatusBar() {
        //设置状态栏背景颜色，默认深色
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        //是否浅色状态栏
        if (isLightStatusBar()) {
            // SDK_INT > M means API 24 and up get a white bar; API 23 and below get a dark gray
            // one even though the screen asks for a light bar.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                statusBarHelper.setStatusBarColor(getResources().getColor(R.color.color_white));
            }else {
                statusBarHelper.setStatusBarColor(getResources().getColor(R.color.black_2a2a2a));
            }
        } else {
            // isLightStatusBar returning false gives a transparent bar.
            statusBarHelper.setTransparentStatusBar();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause below so Umeng records the time this page was in front.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the register calls in onCreate.
        EventBus.getInstance().unregister(this);
        // Uses the same monitor as the static synchronized methods, so removal cannot overlap
        // registerActivity or finishAllExceptLogin.
        synchronized (BaseActivity.class) {
            activityStack.remove(this);
        }
    }

    protected void preCreate() {
    }

    protected void initData() {
    }

    protected void handleIntent(Intent intent) {
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected void initWidgets() {
    }

    protected void initListeners() {
    }

    protected void initToolbar() {
    }

    /**
     * Swipe-back is on by default; return false to skip attaching Slidr.
     */
    protected boolean enableSwipeBack() {
        return true;
    }

    protected boolean isLightStatusBar() {
        return true;
    }

    protected void afterInit() {
    }

    private void setupSwipeBack() {
        // Swipe starts only within 50 dp of the left edge; thresholds are 2400 for fling velocity
        // and 0.25 of the width for distance.
        Slidr.attach(this, new SlidrConfig.Builder()
                .primaryColor(ContextCompat.getColor(this, R.color.color_white))
                .secondaryColor(ContextCompat.getColor(this, R.color.color_white))
                .position(SlidrPosition.LEFT)
                .velocityThreshold(2400.0F)
                .distanceThreshold(0.25F)
                .edge(true)
                .edgeSize(AppUtils.dpToPx(50.0F))
                .build());
    }

    /**
     * Ids of 0 and ids not found in the layout are skipped, so onClick only receives views that
     * exist.
     */
    protected void bindClickIds(int... ids) {
        for (int id : ids) {
            if (id == 0) continue;
            View v = findViewById(id);
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    }

    protected void bindClickViews(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    protected void startActivityByClass(@NonNull Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    protected void startActivityWithBundle(@NonNull Bundle bundle, @NonNull Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

    }

    protected void showToast(String msg) {
        // Null or blank messages show nothing.
        if (!StringUtils.isBlank(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showToastResId(@StringRes int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Falls back to the string resource when msg is null or blank.
     */
    protected void showToastOrResId(String msg, @StringRes int resId) {
        if (!StringUtils.isBlank(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removing first and then appending moves an already registered activity to the end and keeps
     * each entry unique.
     */
    public synchronized static void registerActivity(Activity activity) {
        activityStack.remove(activity);
        activityStack.add(activity);
    }

    /**
     * LoginActivity instances stay open. finish() does not touch activityStack (onDestroy, which
     * removes the activity, runs later), so iterating it here cannot hit a concurrent modification.
     */
    public synchronized static void finishAllExceptLogin() {
        for (Activity activity : activityStack) {
            if (!(activity instanceof LoginActivity))
                activity.finish();
        }
    }

    /**
     * Shows the not-connected toast and returns false when no network is available, so callers can
     * return early.
     */
    protected boolean checkNetwork() {
        if (NetworkUtil.isNetworkAvailable()) {
            return true;
        }
        showToast(getString(R.string.stock_network_not_connected));
        return false;
    }

    protected void showLoading() {
        showLoading(true);
    }

    protected void showLoading(boolean cancelable) {
        // The dialog is built once per activity and cancelable is applied only then, so
        // showLoading(false) after an earlier showLoading() still gives a cancelable dialog.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.gjjProgressDialog);
            loadingDialog.setCancelable(cancelable);
            loadingDialog.setContentView(R.layout.progress_dialog_content);
        }
        // Repeat calls while the dialog is showing do nothing.
        if (!loadingDialog.isShowing())
            loadingDialog.show();
    }

    protected void hideLoading() {
        // Can be called when the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
