/*
 * Stand-in for the web-container framework's compatible.ListenerControllerAdapter (not served):
 * a view-listener controller that a TKActivity registers views with.
 */
package com.android.thinkive.framework.compatible;

import android.content.Context;
import android.view.View;

public class ListenerControllerAdapter {
    private Context context;

    public Context getContext() {
        return context;
    }

    void setContext(Context context) {
        this.context = context;
    }

    /** Called by TKActivity.registerListener for each view; subclasses attach their listeners. */
    public void register(int type, View view) {
    }
}
