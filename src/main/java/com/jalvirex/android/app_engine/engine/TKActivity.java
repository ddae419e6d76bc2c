/*
 * Abstract base Activity for engine modules whose onCreate runs four setup hooks in a fixed order
 * after the platform's own creation.
 */
package com.jalvirex.android.app_engine.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalvirex.adf.core.CallBack;
import com.jalvirex.adf.core.TaskScheduler;

/**
 * 引擎模块 Activity 基类。生命周期方法在本包内重写，ActivityLifeCycle 才能把事件分发给模块
 */
public abstract class TKActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are found before they are initialised, listeners set once views exist, and data
        // loaded last; subclasses can rely on this order.
        findViews();
        initViews();
        setListeners();
        initData();
    }

    protected abstract void findViews();

    protected abstract void initViews();

    protected abstract void setListeners();

    protected abstract void initData();

    /**
     * 在后台线程执行任务
     */
    public void startTask(CallBack.SchedulerCallBack callBack) {
        // A new TaskScheduler bound to this Activity is built for every task.
        new TaskScheduler(this).start(callBack);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
