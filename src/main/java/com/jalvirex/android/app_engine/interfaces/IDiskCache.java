/*
 * String key-value storage on disk, read back as Object.
 */
package com.jalvirex.android.app_engine.interfaces;

/**
 * 磁盘缓存
 */
public interface IDiskCache {

    void addFileItem(String key, String value);

    /**
     * 没有缓存时返回 defaultValue
     */
    Object getFileItem(String key, String defaultValue);
}
