/*
 * Base for controllers that attach listeners to views, holding the Context they need.
 */
package com.jalvirex.adf.listeners;

import android.content.Context;
import android.view.View;

import com.jalvirex.adf.core.TaskScheduler;

/**
 * 监听控制器基类：子类在 register 中给控件设置监听
 */
public class ListenerControllerAdapter {

    private Context mContext;

    public void register(int type, View view) {
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Builds a new TaskScheduler on each call from the stored context, so setContext must come
     * first.
     */
    public TaskScheduler getTaskScheduler() {
        return new TaskScheduler(mContext);
    }
}
