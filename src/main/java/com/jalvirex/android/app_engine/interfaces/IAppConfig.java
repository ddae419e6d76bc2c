/*
 * Reads a string value by store name and a key within that store.
 */
package com.jalvirex.android.app_engine.interfaces;

/**
 * 应用配置
 */
public interface IAppConfig {

    String getStrValue(String storeKey, String innerKey);
}
