/*
 * TaskScheduler runs a SchedulerCallBack on a pool thread, and its MessageAction posts a result to
 * a MessageCallBack on the main thread.
 */
package com.jalvirex.adf.core;

import android.content.Context;
import android.os.Bundle;

/**
 * 任务回调：SchedulerCallBack 在后台线程执行，MessageCallBack 在主线程接收结果
 */
public interface CallBack {

    interface SchedulerCallBack {
        void handler(MessageAction action);
    }

    interface MessageCallBack {
        void handler(Context context, int requestCode, Bundle bundle);
    }
}
