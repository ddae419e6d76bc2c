/*
 * onCreate builds the shared services, and queryInterface hands them out by interface id. Module
 * activities are bound to module names from the engine configuration through lifecycle callbacks.
 * They are stored, initialised and loaded when created, and removed and unloaded when destroyed.
 * sendMessage routes engine messages to each tracked AppEngine activity and all other messages to
 * the MessageService. The activity list used for routing and by exit is filled only through
 * addActivity.
 */
package com.jalvirex.adf.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.jalvirex.adf.tools.ConfigStore;
import com.jalvirex.android.app_engine.beans.AppMsg;
import com.jalvirex.android.app_engine.beans.ModuleBean;
import com.jalvirex.android.app_engine.config.Configuration;
import com.jalvirex.android.app_engine.engine.AppEngine;
import com.jalvirex.android.app_engine.engine.MessageService;
import com.jalvirex.android.app_engine.interfaces.IAppContext;
import com.jalvirex.android.app_engine.interfaces.IID;
import com.jalvirex.android.app_engine.interfaces.IModule;
import com.jalvirex.android.base.update.UpdateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用引擎的应用环境：读取配置，提供消息服务、缓存和任务调度，登记引擎模块实例
 */
public class CoreApplication extends Application implements IAppContext {

    /**
     * Maps each module name to the live activity bound to it. A name holds at most one instance,
     * kept until that activity is destroyed.
     */
    private final HashMap<String, IModule> mModuleInstanceMap = new HashMap<String, IModule>();
    /**
     * Filled by addActivity and emptied by exit or by the destruction of an activity; it never
     * holds the same activity twice.
     */
    private final List<Activity> mActivities = new ArrayList<Activity>();
    private MessageService mMessageService;
    private ConfigStore mConfigStore;
    private MemCache mMemCache;
    private DiskCache mDiskCache;
    private Activity mMe;
    private UpdateManager mUpdateManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static load runs before the ConfigStore instance that queryInterface hands out is
        // created.
        ConfigStore.load(this);
        mConfigStore = new ConfigStore();
        mMemCache = new MemCache();
        // Cache files go into a disk_cache folder under the app's private files folder.
        mDiskCache = new DiskCache(new File(getFilesDir(), "disk_cache"));
        mMessageService = new MessageService(this);
        // Registered last, so every service queryInterface returns exists before any module's init
        // runs.
        registerActivityLifecycleCallbacks(new ModuleRegistry());
    }

    public Configuration getEngineConfig() {
        // The configuration is not kept here; each call asks Configuration.getInstance.
        return Configuration.getInstance(this);
    }

    public HashMap<String, IModule> getModuleInstanceMap() {
        return mModuleInstanceMap;
    }

    /**
     * 模块运行环境。不叫 getAppContext：继承本类的 StockApplication 有同名的静态方法
     */
    public IAppContext getIAppContext() {
        return this;
    }

    @Override
    public Object queryInterface(Context context, int iid) {
        // The context argument is not used, and any id other than these four returns null.
        switch (iid) {
            case IID.IID_IAppControl:
                return mMessageService;
            case IID.IID_IAppConfig:
                return mConfigStore;
            case IID.IID_IMemCache:
                return mMemCache;
            case IID.IID_IDiskCache:
                return mDiskCache;
            default:
                return null;
        }
    }

    public TaskScheduler getScheduler() {
        // Each call makes a new scheduler, but all schedulers share TaskScheduler's static thread
        // pool.
        return new TaskScheduler(this);
    }

    /**
     * 引擎消息（1000-1999）交给应用引擎处理，其他消息交给消息服务
     */
    public void sendMessage(AppMsg msg) {
        if (msg != null && MessageService.queryMsgType(msg.getMsgId()) == MessageService.MSG_TYPE_ENGINE) {
            // Loops over a copy, so a handler that adds or removes activities does not disturb the
            // loop.
            for (Activity activity : new ArrayList<Activity>(mActivities)) {
                if (activity instanceof AppEngine) {
                    ((AppEngine) activity).onEngineMsg(msg);
                }
            }
            // Engine messages never reach the MessageService, even when no AppEngine activity is
            // tracked.
            return;
        }
        mMessageService.sendMessage(msg);
    }

    public void addActivity(Activity activity) {
        // The contains check keeps repeat registrations from adding duplicates.
        if (!mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    /**
     * 设置当前显示的模块 Activity
     */
    public void setMe(Activity activity) {
        mMe = activity;
    }

    public void setUpdateManager(UpdateManager updateManager) {
        mUpdateManager = updateManager;
    }

    /**
     * 退出程序：关闭登记的所有 Activity
     */
    public void exit() {
        // Loops over a copy and then clears the list itself, so activities are dropped before
        // their onDestroy runs.
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            activity.finish();
        }
        mActivities.clear();
        mMe = null;
    }

    /**
     * 按模块配置登记模块实例：类名与配置相符、尚未登记的第一个模块名得到这个实例
     */
    private class ModuleRegistry implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Only activities that implement IModule are bound; all others are ignored.
            if (!(activity instanceof IModule)) {
                return;
            }
            // The first entry, in the order of the returned map's entry set, whose class matches
            // and whose name is still free wins. When two names share a class, a second instance
            // of that class gets the second name.
            for (Map.Entry<String, ModuleBean> entry : getEngineConfig().getModuleConfig().entrySet()) {
                if (activity.getClass().getName().equals(entry.getValue().getCls())
                        && !mModuleInstanceMap.containsKey(entry.getKey())) {
                    IModule module = (IModule) activity;
                    mModuleInstanceMap.put(entry.getKey(), module);
                    // init gets this application, so the module can reach queryInterface; onLoad
                    // follows once per binding.
                    module.init(CoreApplication.this);
                    module.onLoad();
                    // Returning here binds each instance to one name only.
                    return;
                }
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            mActivities.remove(activity);
            // values().remove drops one mapping to this activity and reports whether one existed,
            // so only bound modules get onUnload.
            if (mModuleInstanceMap.values().remove(activity)) {
                ((IModule) activity).onUnload();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
