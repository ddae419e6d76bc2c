/*
 * Abstract fragment base declaring four setup hooks for subclasses to implement. startTask passes
 * the callback to the host activity only when it is a TKFragmentActivity; otherwise, including
 * when getActivity returns null while detached, it does nothing.
 */
package com.jalvirex.android.app_engine.engine;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.jalvirex.adf.core.CallBack;

/**
 * fragment基类
 *
 */
public abstract class TKFragment extends Fragment {
    /**
     * 查找View
     */
    protected abstract void findViews();

    /**
     * 设置监听
     */
    protected abstract void setListeners();

    /**
     * 各View属性设置
     */
    protected abstract void initViews();

    /**
     * 获取数据初始化
     */
    protected abstract void initData();

    public void startTask(CallBack.SchedulerCallBack callBack){
        FragmentActivity activity = this.getActivity();
        if(activity instanceof TKFragmentActivity){
            ((TKFragmentActivity) activity).startTask(callBack);
        }

    }

}
