/*
 * Stand-in for the web-container framework's compatible.TKFragmentActivity (not served): a
 * support FragmentActivity with the framework's view hooks.
 */
package com.android.thinkive.framework.compatible;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class TKFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected abstract void findViews();

    protected abstract void initViews();

    protected abstract void setListeners();

    protected abstract void initData();
}
