/*
 * Fixes the setup order for subclasses: the layout is set before findViews so views can be looked
 * up, and initData runs before initViews so views can use the transformer. It also owns one lazily
 * built ProgressDialog and ends the screen with a toast on errors.
 */
package com.jalvirex.fxc.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.compatible.CallBack;
import com.jalvirex.fxc.android.common.IntentExtraKeys;
import com.jalvirex.fxc.android.common.ToastUtils;
import com.jalvirex.fxc.mobile.account.entity.IntentTransformer;

/**
 * Base of the account-opening screens. onCreate sets the layout, then runs findViews, initData,
 * initViews and setListeners. The IntentTransformer the screen was started with is the same object
 * under three names.
 */
public abstract class OpenAcBaseActivity extends Activity {
    protected IntentTransformer paramBean;
    protected IntentTransformer videoConfig;
    protected IntentTransformer intentTransformer;
    private ProgressDialog loadingDialog;
    private String loadingTip = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        findViews();
        initData();
        initViews();
        setListeners();
    }

    protected abstract int getLayoutId();

    protected abstract void findViews();

    protected void initData() {
        // getSerializableExtra returns null when the extra is missing, so all three fields are
        // then null. A subclass that overrides initData must call super to fill them.
        paramBean = (IntentTransformer) getIntent().getSerializableExtra(IntentExtraKeys.DATA);
        videoConfig = paramBean;
        intentTransformer = paramBean;
    }

    protected abstract void initViews();

    protected abstract void setListeners();

    /** Runs a request off the main thread; its listener answers on the main thread. */
    protected void startTask(CallBack.SchedulerCallBack task) {
        ThinkiveInitializer.getInstance().getScheduler().start(task);
    }

    /** -999 (not logged in) and the other server errors that end the screen: shows info, closes. */
    protected void handleError(int errorNo, String errorInfo) {
        // Every code takes the same path and only errorInfo is shown; the dialog is dismissed
        // before finish so it is not left showing.
        dismissLoadingDialog();
        ToastUtils.show(this, errorInfo);
        finish();
    }

    protected void handleErrorCode(int errorNo, String errorInfo) {
        handleError(errorNo, errorInfo);
    }

    protected void initLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            // Not cancelable, so the back key doesn't close it.
            loadingDialog.setCancelable(false);
        }
    }

    protected void setLoadingTip(String tip) {
        loadingTip = tip;
    }

    protected void showLoadingDialog() {
        // Uses the tip set by setLoadingTip, which is empty until then.
        showLoadingDialog(loadingTip);
    }

    protected void showLoadingDialog(String tip) {
        initLoadingDialog();
        loadingDialog.setMessage(tip);
        loadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        // Does nothing when no dialog was built or it is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void hideLoading() {
        dismissLoadingDialog();
    }
}
