/*
 * Hands a view to a listener controller with this activity as its context; the type number is
 * passed through unchanged.
 */
package com.jalvirex.adf.activitys;

import android.app.Activity;
import android.view.View;

import com.jalvirex.adf.listeners.ListenerControllerAdapter;

/**
 * 基础 Activity：把界面控件的事件交给监听控制器
 */
public class BasicActivity extends Activity {

    public void registerListener(int type, View view, ListenerControllerAdapter controller) {
        // The context is set before register, so the controller already has it while registering.
        controller.setContext(this);
        controller.register(type, view);
    }
}
