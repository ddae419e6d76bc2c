/*
 * Stand-in for the web-container framework's message.MessageManager (not served).
 *
 * A page's message (MyWebView's "external.callMessage") goes first to the module named like the
 * page's web view, then to the handler class mapped to its number. Each code module ships its
 * mapping as assets/thinkive/message/<module>.properties: "webviews=" lists the web-view names
 * whose pages it serves, and each other line maps a number to an IMessageHandler class (built
 * with a (MyWebView) constructor if it has one, else with none). sendMessage carries a native
 * message to the page of the web view named by its module.
 */
package com.android.thinkive.framework.message;

import android.content.Context;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.WebViewManager;
import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.view.MyWebView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageManager {
    static final String DIR = "thinkive/message";
    private static MessageManager instance;

    /** web-view name -> (number -> handler class name) */
    private final HashMap<String, Properties> handlers = new HashMap<>();

    private MessageManager(Context context) {
        try {
            for (String file : context.getAssets().list(DIR)) {
                Properties map = new Properties();
                try (InputStream in = context.getAssets().open(DIR + "/" + file)) {
                    map.load(new InputStreamReader(in, "UTF-8"));
                }
                for (String webView : map.getProperty("webviews", "").split(",")) {
                    handlers.put(webView.trim(), map);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DIR, e);
        }
    }

    public static synchronized MessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new MessageManager(ThinkiveInitializer.getInstance().getContext());
        }
        return instance;
    }

    /**
     * The reply to a page: code 1 is success (error_no 0), code 0 a failure without a number
     * (error_no -1), any other code is the error number itself; then error_info and results.
     */
    public String buildMessageReturn(int code, String info, JSONArray results) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("error_no", code == 1 ? 0 : code == 0 ? -1 : code);
            reply.put("error_info", info == null ? "" : info);
            reply.put("results", results == null ? new JSONArray() : results);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return reply.toString();
    }

    /** A page's message: its web view's module answers first, else the mapped handler. */
    public String callMessage(MyWebView webView, AppMessage message) {
        IModule module = ModuleManager.getInstance().getModule(webView.getName());
        String reply = module == null ? null : module.onMessageReceive(message);
        return reply != null ? reply : callHandler(webView, message);
    }

    /** Runs the handler mapped to the message's number for pages of this web view. */
    public String callHandler(MyWebView webView, AppMessage message) {
        Properties map = handlers.get(webView.getName());
        String name = map == null ? null : map.getProperty(String.valueOf(message.getMsgId()));
        if (name == null) {
            return buildMessageReturn(-100, "no handler for " + message.getMsgId(), null);
        }
        IMessageHandler handler;
        try {
            Class<?> type = Class.forName(name);
            try {
                handler = (IMessageHandler) type.getConstructor(MyWebView.class).newInstance(webView);
            } catch (NoSuchMethodException e) {
                handler = (IMessageHandler) type.getConstructor().newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("bad handler " + name, e);
        }
        return handler.handlerMessage(webView.getContext(), message);
    }

    /** A native message to the page of the web view its module names. */
    public void sendMessage(AppMessage message) {
        MyWebView webView = WebViewManager.getInstance().getWebView(message.getModuleName());
        if (webView != null) {
            webView.sendMessageToH5(message);
        }
    }
}
