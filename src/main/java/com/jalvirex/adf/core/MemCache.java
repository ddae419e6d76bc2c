/*
 * Holds string values in a ConcurrentHashMap for the life of the process. Any thread may read or
 * write without locking, and a later save replaces the earlier value.
 */
package com.jalvirex.adf.core;

import com.jalvirex.android.app_engine.interfaces.IMemCache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存缓存：应用进程内有效
 */
public class MemCache implements IMemCache {

    private final ConcurrentHashMap<String, String> mData = new ConcurrentHashMap<String, String>();

    @Override
    public void saveData(String key, String value) {
        mData.put(key, value);
    }

    @Override
    public Object loadData(String key) {
        // A key that was never saved gives null.
        return mData.get(key);
    }
}
