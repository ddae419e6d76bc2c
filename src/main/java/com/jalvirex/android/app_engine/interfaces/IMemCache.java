/*
 * In-memory string cache; loadData returns the stored value as Object.
 */
package com.jalvirex.android.app_engine.interfaces;

/**
 * 内存缓存
 */
public interface IMemCache {

    void saveData(String key, String value);

    Object loadData(String key);
}
