/*
 * FragmentActivity counterpart of TKActivity without the setup hooks; it offers the same
 * background-task helper and passes life-cycle calls straight to super.
 */
package com.jalvirex.android.app_engine.engine;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.jalvirex.adf.core.CallBack;
import com.jalvirex.adf.core.TaskScheduler;

/**
 * 引擎模块 FragmentActivity 基类。生命周期方法在本包内重写，ActivityLifeCycle 才能把事件分发给模块
 */
public abstract class TKFragmentActivity extends FragmentActivity {

    /**
     * 在后台线程执行任务
     */
    public void startTask(CallBack.SchedulerCallBack callBack) {
        // Each call creates a fresh TaskScheduler bound to this Activity.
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
