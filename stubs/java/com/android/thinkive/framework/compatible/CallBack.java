/* Stand-in for the web-container framework's compatible.CallBack (the framework is not served). */
package com.android.thinkive.framework.compatible;

public class CallBack {
    /** A task the framework's scheduler runs off the main thread. */
    public interface SchedulerCallBack {
        void handler(MessageAction messageAction);
    }
}
