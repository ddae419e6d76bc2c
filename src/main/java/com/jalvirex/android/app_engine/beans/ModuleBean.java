/*
 * Pairs a module's numeric category with its configured class name string, as read from the
 * modules config.
 */
package com.jalvirex.android.app_engine.beans;

/**
 * 模块定义：category 0 为菜单中预加载的模块，2 为独立打开的 Activity
 */
public class ModuleBean {

    private int mCategory;
    private String mCls;

    public ModuleBean(int category, String cls) {
        mCategory = category;
        mCls = cls;
    }

    public int getCategory() {
        return mCategory;
    }

    public String getCls() {
        return mCls;
    }
}
