/*
 * Subclasses get the screen as activity and context only after calling super.onCreate; before that
 * call both fields are null.
 */
package com.peltaren.module.open.bases;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the module's screens. activity and context are the screen itself, set in onCreate.
 * onViewsReady and onContentStarted are hooks a screen calls once its views are found and once its
 * content has started; they do nothing here.
 */
public class OpenModuleBaseActivity extends Activity {
    protected Activity activity;
    protected Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
    }

    /**
     * Returns a plain View, so callers cast it to the widget type they expect.
     */
    protected View findView(int id) {
        return findViewById(id);
    }

    /**
     * Empty here, so an override needs no super call.
     */
    protected void onViewsReady() {
    }

    protected void onContentStarted() {
    }
}
