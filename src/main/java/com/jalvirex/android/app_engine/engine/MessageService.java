/*
 * Routes AppMsg objects by the numeric range of their message id. queryMsgType maps an id to a
 * type. sendMessage then forwards engine messages to the application, broadcasts to every module,
 * or posts to one named module on that module's UI thread. callMessage calls one named module
 * synchronously and returns its string. callFunction handles the base function ranges instead: it
 * loads a class named after the id by reflection and returns its result or a JSON error code. All
 * module lookups go through the application's module instance map, read once in the constructor.
 */
package com.jalvirex.android.app_engine.engine;

import android.app.Activity;
import android.content.Context;

import com.jalvirex.adf.core.CoreApplication;
import com.jalvirex.adf.log.Logger;
import com.jalvirex.adf.tools.Utilities;
import com.jalvirex.android.app_engine.beans.AppMsg;
import com.jalvirex.android.app_engine.function.IFunction;
import com.jalvirex.android.app_engine.interfaces.IAppControl;
import com.jalvirex.android.app_engine.interfaces.IModule;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息发送处理器
 */

public class MessageService implements IAppControl {

    // 消息范围
    public final static int  ENGINE_MSG_START    = 1000;    // 引擎内部消息通知起始id
    public final static int  ENGINE_MSG_END      = 1999;    // 引擎内部消息通知结束id
    public final static int  BROADCAST_MSG_START = 2000;    // 广播消息通知起始id
    public final static int  BROADCAST_MSG_END   = 2999;    // 广播消息通知结束id
    public final static int  BUSINESS_MSG_START  = 10000;   // 普通业务消息起始id
    public final static int  BUSINESS_MSG_END    = 19999;   // 普通业务消息结束id
    
    /**
     * This range contains the base function, open account and H5 framework ranges. queryMsgType
     * tests those first, so ids inside them never classify as H5.
     */
    public final static int  H5_MSG_START        = 20000;   // H5业务消息起始id
    public final static int  H5_MSG_END          = 199999;  // H5业务消息结束id
    
    public final static int  BASE_FUNCTION_START = 50000;   // 基础功能起始id
    public final static int  BASE_FUNCTION_END   = 50099;   // 基础功能结束id
    public final static int  H5_FRAMEWORK_START  = 59000;   // H5交易框架起始id
    public final static int  H5_FRAMEWORK_END    = 59999;   // H5交易框架结束id
    public final static int  BASE_FUNCTION_OPEN_ACC_START    = 60000;   // 基础功能开户起始id
    public final static int  BASE_FUNCTION_OPEN_ACC_END    = 60099;   // 基础功能开户结束id


    // 消息类型
    public final static short MSG_TYPE_INVALID       = 0;   // 非法(不合规)消息
    public final static short MSG_TYPE_ENGINE        = 2;   // 引擎内部消息
    public final static short MSG_TYPE_BUSINESS      = 3;   // 普通业务消息
    public final static short MSG_TYPE_H5            = 4;   // H5业务消息(带模块名)
    public final static short MSG_TYPE_BROADCAST     = 5;   // 广播消息
    public final static short MSG_TYPE_BASE_FUNCTION = 6;   // 基础功能消息
    public final static short MSG_TYPE_H5_FRAMEWORK  = 7;   // H5交易框架消息
    public final static short MSG_TYPE_BASE_FUNCTION_OPEN_ACC  = 8;   // 开户功能消息

    private CoreApplication                  mApplication;
    /**
     * Module name to instance map taken from the application at construction. The send, call and
     * broadcast methods read it and deliver only to entries that are Activity instances.
     */
    private HashMap<String, IModule>         mModuleInstanceMap;

    public MessageService(CoreApplication application) {
        this.mApplication = application;
        this.mModuleInstanceMap = this.mApplication.getModuleInstanceMap();
    }

    /**
     * 发送消息(不需要返回值)
     */
    public void sendMessage(AppMsg msg) {
        if (msg == null) {
            return;
        }
        String module = msg.getModuleName();
        short msgType = queryMsgType(msg.getMsgId());
        // Engine messages go to the application, which hands them to the engine. Invalid and base
        // function messages are dropped here; base functions go through callFunction instead.
        switch (msgType) {
            case MSG_TYPE_ENGINE: // 引擎内部消息
                mApplication.sendMessage(msg);
                break;

            case MSG_TYPE_BROADCAST: // 广播消息
                broadcastMessage(msg);
                break;

            case MSG_TYPE_BUSINESS: // 普通业务消息
            case MSG_TYPE_H5: // H5业务消息
            case MSG_TYPE_H5_FRAMEWORK: // H5交易框架消息
                // Module-targeted types need a module name; without one the message is dropped.
                if (Utilities.isEmptyAsString(module)) {
                    break;
                }
                sendMessageByModule(module, msg);
                break;
            case MSG_TYPE_INVALID: // 非法消息
                break;
            default:
                break;
        }
    }

    /**
     * 发送消息(需要返回值)
     */
    public String callMessage(AppMsg msg) {
        if (msg == null) {
            return null;
        }
        String module = msg.getModuleName();
        short msgType = queryMsgType(msg.getMsgId());
        // Only module-targeted types can return a value. Engine and broadcast messages get null
        // here and are not delivered at all.
        switch (msgType) {
            case MSG_TYPE_ENGINE: // 引擎内部消息
                return null;

            case MSG_TYPE_BROADCAST: // 广播消息
                return null;

            case MSG_TYPE_H5_FRAMEWORK: // H5交易框架消息
            case MSG_TYPE_BUSINESS: // 普通业务消息
            case MSG_TYPE_H5: // H5业务消息
                if (Utilities.isEmptyAsString(module)) {
                    return null;
                }
                return callMessageByModule(module, msg);

            case MSG_TYPE_INVALID: // 非法消息
                return null;

            default:
                return null;
        }
    }

    /**
     * 根据消息id调用对应的功能类
     */
    public String callFunction(Context context, AppMsg msg) {
        // Errors come back as JSON such as {"error_no":"-101"}: -101 for missing input or a
        // non-function id, -100 for no such class, and -102 or -103 for instantiation failures.
        JSONObject jObj = new JSONObject();
        // 传入空对象或非法消息直接返回
        if(context == null || msg == null || Utilities.isEmptyAsString(msg.getMsgId())){
            try {
                jObj.put("error_no", "-101");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jObj.toString();
        }

        short msgType = queryMsgType(msg.getMsgId());

        switch (msgType) {
            case MSG_TYPE_BASE_FUNCTION:
            case MSG_TYPE_BASE_FUNCTION_OPEN_ACC:
                // E.g. msgId 50001 loads the class Function50001 in this package. The class must
                // implement IFunction and have an accessible no-argument constructor.
                String functionName = "com.jalvirex.android.app_engine.function.impl.Function" + msg.getMsgId();
                Class function = null;
                try {
                    function = Class.forName(functionName);
                } catch (ClassNotFoundException e1) {
                    Logger.info(AppEngine.class, "未找到对应的Function：" + functionName);
                    try {
                        jObj.put("error_no", "-100");
                    } catch (JSONException e) {
                    }
                    return jObj.toString();
                }

                if(function != null){
                    try {
                        IFunction f = (IFunction)function.newInstance();
                        // The function's string is returned as is; exceptions thrown by invoke are
                        // not caught here and reach the caller.
                        return f.invoke(context, mApplication, msg.getMessage());
                    } catch (InstantiationException e) {
                        Logger.info(AppEngine.class, "InstantiationException：" + functionName);
                        try {
                            jObj.put("error_no", "-102");
                        } catch (JSONException e2) {
                        }
                        return jObj.toString();
                    } catch (IllegalAccessException e) {
                        Logger.info(AppEngine.class, "IllegalAccessException：" + functionName);
                        try {
                            jObj.put("error_no", "-103");
                        } catch (JSONException e1) {
                        }
                        return jObj.toString();
                    }
                }else{
                    try {
                        jObj.put("error_no", "-100");
                    } catch (JSONException e2) {
                    }
                    return jObj.toString();
                }
            // Every other type, including business and H5 ids, yields -101.
            default:
                try {
                    jObj.put("error_no", "-101");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jObj.toString();
        }

    }

    /**
     * 给指定模块发送消息(不需要返回值)
     */
    public void sendMessageByModule(final String moduleName, final AppMsg msg) {
        if (moduleName == null) {
            return;
        }
        if (mModuleInstanceMap.containsKey(moduleName)) {
            final IModule module = mModuleInstanceMap.get(moduleName);
            if (module != null) {
                // Delivery is posted with runOnUiThread, so onMessage runs on the module's UI
                // thread and this method returns before it runs. A non-Activity module, an unknown
                // name or a null entry receives nothing. Exceptions in onMessage are logged and
                // not rethrown.
                if (module instanceof Activity) {
                    ((Activity)module).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                module.onMessage(msg);
                            } catch (Exception ex) {
                                Logger.info(MessageService.class, moduleName + "模块执行onMessage发生异常");
                                if (ex != null) {
                                    Logger.info(MessageService.class, ex.getLocalizedMessage());
                                }
                            }
                        }
                    });
                }

            }
        }
    }

    /**
     * 给指定模块发送消息(需要返回值)
     */
    public String callMessageByModule(String moduleName, AppMsg msg) {
        if (moduleName == null) {
            return null;
        }
        if (mModuleInstanceMap.containsKey(moduleName)) {
            IModule module = mModuleInstanceMap.get(moduleName);
            // Unlike sendMessageByModule, this runs onCallMessage on the caller's thread so its
            // return value can be handed back; an exception yields null.
            if (module != null && module instanceof Activity) {
                try {
                    return module.onCallMessage(msg);
                } catch (Exception ex) {
                    Logger.info(MessageService.class, moduleName + "模块执行onCallMessage发生异常");
                    if (ex != null) {
                        Logger.info(MessageService.class, ex.getLocalizedMessage());
                    }
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * 给所有模块发送广播消息
     */
    public void broadcastMessage(final AppMsg msg) {
        // Every registered Activity module gets its own posted task; the order follows HashMap key
        // iteration, which is unspecified.
        Iterator<String> keyIter = mModuleInstanceMap.keySet().iterator();
        while (keyIter.hasNext()) {
            final String moduleName = keyIter.next();
            final IModule module = mModuleInstanceMap.get(moduleName);
            if (module != null) {
                if (module instanceof Activity) {
                    ((Activity)module).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                module.onMessage(msg);
                            } catch (Exception ex) {
                                Logger.info(MessageService.class, moduleName + "模块执行onMessage发生异常");
                                if (ex != null) {
                                    Logger.info(MessageService.class, ex.getLocalizedMessage());
                                }
                            }
                        }
                    });
                }

            }
        }
    }

    /**
     * 根据模块消息id查询消息类型
     */
    public static short queryMsgType(String msgId) {
        // An unparsable or null id throws NumberFormatException and leaves id at 0, which falls in
        // no range and gives MSG_TYPE_INVALID.
        int id = 0;
        try {
            id = Integer.valueOf(msgId);
        } catch (NumberFormatException ex) {
        }
        if (id >= ENGINE_MSG_START && id <= ENGINE_MSG_END) {
            return MSG_TYPE_ENGINE;
        }
        if (id >= BROADCAST_MSG_START && id <= BROADCAST_MSG_END) {
            return MSG_TYPE_BROADCAST;
        }
        if (id >= BUSINESS_MSG_START && id <= BUSINESS_MSG_END) {
            return MSG_TYPE_BUSINESS;
        }
        // Order matters here. E.g. 50010 also lies in the H5 range but returns
        // MSG_TYPE_BASE_FUNCTION, 30000 reaches the last test and returns MSG_TYPE_H5, and 200000
        // returns MSG_TYPE_INVALID.
        if (id >= BASE_FUNCTION_START && id <= BASE_FUNCTION_END) {
            return MSG_TYPE_BASE_FUNCTION;
        }
        if (id >= BASE_FUNCTION_OPEN_ACC_START && id <= BASE_FUNCTION_OPEN_ACC_END) {
            return MSG_TYPE_BASE_FUNCTION_OPEN_ACC;
        }
        if (id >= H5_FRAMEWORK_START && id <= H5_FRAMEWORK_END) {
            return MSG_TYPE_H5_FRAMEWORK;
        }
        if(id >= H5_MSG_START && id <= H5_MSG_END){
            return MSG_TYPE_H5;
        }
        return MSG_TYPE_INVALID;
    }
}
