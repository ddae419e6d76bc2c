/*
 * Stand-in for the web-container framework's ThinkiveInitializer (the framework is not served):
 * keeps the application context, a main-thread Handler, a background task scheduler and a stack
 * of the activities that register with it.
 */
package com.android.thinkive.framework;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;

import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThinkiveInitializer {
    private static final ThinkiveInitializer INSTANCE = new ThinkiveInitializer();

    private Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Scheduler scheduler = new Scheduler();
    private final LinkedHashMap<String, Activity> activities = new LinkedHashMap<>();

    public static ThinkiveInitializer getInstance() {
        return INSTANCE;
    }

    public void initialze(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The context given to initialze, else the running application. */
    public Context getContext() {
        return context != null ? context : ActivityThread.currentApplication();
    }

    public Handler getHandler() {
        return handler;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    public void pushActivity(String name, Activity activity) {
        activities.put(name, activity);
    }

    public void popActivity(String name) {
        activities.remove(name);
    }

    /** Runs each task once, off the main thread. */
    public static class Scheduler {
        private final ExecutorService executor = Executors.newCachedThreadPool();

        public void start(final CallBack.SchedulerCallBack task) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    task.handler(new MessageAction());
                }
            });
        }
    }
}
