/*
 * Looks up an app service by one of the IID numbers; callers cast the result.
 */
package com.jalvirex.android.app_engine.interfaces;

import android.content.Context;

/**
 * 模块运行环境：按接口id查询应用提供的服务
 */
public interface IAppContext {

    Object queryInterface(Context context, int iid);
}
