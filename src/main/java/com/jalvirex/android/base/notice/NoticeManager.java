/*
 * Keeps one instance and rebuilds it whenever getInstance gets a different context object, so the
 * instance holds the latest caller's context. checkNoticeInfo only writes a log line.
 */
package com.jalvirex.android.base.notice;

import android.content.Context;

import com.jalvirex.adf.core.CoreApplication;
import com.jalvirex.adf.log.Logger;

/**
 * 消息中心管理器
 */
public class NoticeManager {

    private static NoticeManager sInstance;

    private CoreApplication mApplication;
    private Context mContext;

    private NoticeManager(CoreApplication application, Context context) {
        mApplication = application;
        mContext = context;
    }

    public static synchronized NoticeManager getInstance(CoreApplication application, Context context) {
        // The != check compares identity, so an equal but distinct context still replaces the
        // instance.
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new NoticeManager(application, context);
        }
        return sInstance;
    }

    /**
     * 版本检测完成后检查消息中心
     */
    public void checkNoticeInfo() {
        Logger.info(NoticeManager.class, "检查消息中心");
    }
}
