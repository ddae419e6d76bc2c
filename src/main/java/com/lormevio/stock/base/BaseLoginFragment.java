/*
 * Base for dialog fragments shown without a title that the user cannot dismiss by cancelling. It
 * reads arguments in onCreate and offers toast and click binding helpers whose toasts only appear
 * while the fragment is attached.
 */
package com.lormevio.stock.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lormevio.stock.R;
import com.lormevio.stock.app.StockApplication;
import com.lormevio.stock.rx.rxlife.components.RxLifeDialogFragment;

/**
 * Fragment基类
 */
public class BaseLoginFragment extends RxLifeDialogFragment {
    public BaseLoginFragment() {
        super();
        // Set in the constructor so they are in place before the dialog is created;
        // setCancelable(false) means back press and outside touches do not dismiss it.
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // ***************************
    // 页面参数和数据
    // ***************************
    private void readArguments() {
        Bundle bun = getArguments();
        if (bun != null) {
            handleArguments(bun);
        }
    }

    protected void handleArguments(Bundle bun) {

    }

    protected void showToastResId(@StringRes int resId) {
        // Resolves the string through the application context, which works even while detached;
        // showToast then decides whether to show it.
        String msg = StockApplication.getAppContext().getString(resId);
        showToast(msg);
    }

    protected void showToast(String msg) {
        // Shows nothing unless the fragment has a context, is added and is not detached.
        if (getContext() != null && isAdded() && !isDetached()) {
            // An empty or null message shows the friendly error string instead.
            if (TextUtils.isEmpty(msg)) {
                Toast.makeText(getContext(), R.string.stock_friendly_error_toast, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    protected void bindClickIds(View rootView, int... ids) {
        if (rootView == null) return;
        for (int id : ids) {
            if (id == 0) continue;
            // The cast needs a subclass that implements View.OnClickListener, or it throws
            // ClassCastException; every nonzero id must also exist under rootView.
            rootView.findViewById(id).setOnClickListener((View.OnClickListener) this);
        }
    }
}
