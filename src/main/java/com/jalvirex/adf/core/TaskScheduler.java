/*
 * start hands a SchedulerCallBack to a static cached pool that all schedulers share, together with
 * a new MessageAction bound to this scheduler's context. The job itself decides whether and when
 * to report through that action.
 */
package com.jalvirex.adf.core;

import android.content.Context;

import com.jalvirex.adf.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务调度器：每个任务在线程池中执行，结果通过 MessageAction 回到主线程
 */
public class TaskScheduler {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Context mContext;

    public TaskScheduler(Context context) {
        mContext = context;
    }

    public void start(final CallBack.SchedulerCallBack callBack) {
        if (callBack == null) {
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // An exception thrown by the job is only logged and produces no report; the loop
                // does not catch Errors.
                try {
                    callBack.handler(new MessageAction(mContext));
                } catch (Exception e) {
                    Logger.info(TaskScheduler.class, "任务执行异常", e);
                }
            }
        });
    }
}
