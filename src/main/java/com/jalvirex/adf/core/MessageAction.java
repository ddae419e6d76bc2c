/*
 * Posts a result to the main looper and calls the callback there with the context this action was
 * made with. TaskScheduler gives each job one, so the job can report from its pool thread.
 */
package com.jalvirex.adf.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * 把后台任务的结果转到主线程，交给 MessageCallBack
 */
public class MessageAction {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final Context mContext;

    public MessageAction(Context context) {
        mContext = context;
    }

    public void transferAction(final int requestCode, final Bundle bundle, final CallBack.MessageCallBack callBack) {
        // A null callback drops the result and nothing is posted.
        if (callBack == null) {
            return;
        }
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callBack.handler(mContext, requestCode, bundle);
            }
        });
    }
}
