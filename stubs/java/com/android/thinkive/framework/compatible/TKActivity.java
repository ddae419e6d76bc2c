/*
 * Stand-in for the web-container framework's compatible.TKActivity (not served): an Activity
 * with the framework's view hooks, a task scheduler and listener controllers.
 */
package com.android.thinkive.framework.compatible;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.android.thinkive.framework.ThinkiveInitializer;

public abstract class TKActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected abstract void findViews();

    protected abstract void initViews();

    protected abstract void setListeners();

    protected abstract void initData();

    public void startTask(CallBack.SchedulerCallBack task) {
        ThinkiveInitializer.getInstance().getScheduler().start(task);
    }

    /** Gives the controller this activity as its context and lets it attach to the view. */
    public void registerListener(int type, View view, ListenerControllerAdapter controller) {
        controller.setContext(this);
        controller.register(type, view);
    }
}
