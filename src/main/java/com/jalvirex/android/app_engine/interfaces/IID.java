/*
 * Numeric ids, one per service interface, passed to queryInterface.
 */
package com.jalvirex.android.app_engine.interfaces;

/**
 * IAppContext.queryInterface 的接口id
 */
public interface IID {

    int IID_IAppControl = 1;
    int IID_IAppConfig = 2;
    int IID_IMemCache = 3;
    int IID_IDiskCache = 4;
}
