/*
 * Fragment base whose lifecycle callbacks drive fixed hooks: arguments and data in onCreate, then
 * inflation, initViews and initAfterView in onCreateView. It is subscribed to EventBus from
 * onCreate to onDestroy and offers toast, network check, click binding and navigation helpers that
 * use the activity and context captured on attach.
 */
package com.lormevio.stock.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lormevio.stock.R;
import com.lormevio.stock.common.EventBus;
import com.lormevio.stock.rx.rxlife.components.RxLifeFragment;
import com.lormevio.stock.util.NetworkUtil;
import com.lormevio.stock.util.StringUtils;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends RxLifeFragment implements View.OnClickListener {

    protected FragmentActivity activity;
    protected Context context;
    private View rootView;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Captured at attach time for later callbacks and helpers; nothing clears them on detach.
        activity = getActivity();
        this.context = getContext();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化Arguments
        initArguments();
        // Runs after handleArguments, so initData can use values read from the arguments.
        initData();
        // Undone in onDestroy rather than onDestroyView, so the subscription stays active while
        // the view is torn down and recreated.
        EventBus.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState) {
        // Uses the context from onAttach; attachToRoot is false because the fragment manager adds
        // the returned view to container itself.
        rootView = LayoutInflater.from(context).inflate(getLayoutId(), container, false);

        // initViews gets the view before it is returned, and initAfterView runs right after.
        initViews(rootView);

        initAfterView();
        return rootView;
    }

    // ***************************
    // 页面参数和数据
    // ***************************

    private void initArguments() {
        Bundle bun = getArguments();
        // Null arguments skip handleArguments entirely.
        if (bun != null) {
            handleArguments(bun);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    protected void initData() {
    }

    protected void handleArguments(Bundle bun) {

    }


    // ***************************
    // 页面UI
    // ***************************
    protected void initViews(View rootView) {
    }


    protected abstract @LayoutRes
    int getLayoutId();

    protected void initAfterView() {

    }

    // ***************************
    // 页面事件
    // ***************************

    @Override
    public void onClick(View v) {

    }

    // ****************************
    // 页面公用方法
    // ****************************

    protected boolean checkNetwork() {
        if (NetworkUtil.isNetworkAvailable()) {
            return true;
        }
        showToastResId(R.string.stock_network_not_connected);
        return false;
    }

    protected void showToast(String msg) {
        // A null fallback means a blank msg shows nothing.
        showToastOrFallback(msg, null);
    }

    protected void showErrorToast(String msg) {
        // A null or blank msg shows the friendly error string instead.
        showToastOrResId(msg, R.string.stock_friendly_error_toast);
    }

    protected void showToastOrFallback(String msg, String fallback) {
        // Returns quietly when the fragment is not added, so a late callback does not raise a
        // toast.
        if (!isAdded()) return;
        if (!StringUtils.isBlank(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else if (!StringUtils.isBlank(fallback)) {
            Toast.makeText(context, fallback, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showToastResId(@StringRes int resId) {
        if (isAdded()) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showToastOrResId(String msg, @StringRes int resId) {
        if (!isAdded()) return;
        if (!StringUtils.isBlank(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    protected void bindClickIds(View rootView, int... ids) {
        if (rootView == null) return;
        for (int id : ids) {
            if (id == 0) continue;
            // The findViewById result is not null-checked, so every nonzero id must exist under
            // rootView.
            rootView.findViewById(id).setOnClickListener(this);
        }
    }

    protected void startActivityByClass(Class<? extends Activity> clz) {
        // Relies on the activity captured in onAttach.
        Intent intent = new Intent(activity, clz);
        activity.startActivity(intent);
    }
}
