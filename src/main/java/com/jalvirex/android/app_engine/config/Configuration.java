/*
 * Builds a process-wide singleton from the JSON that ConfigStore loads, splitting it into engine
 * style strings, module definitions keyed by name and menu button definitions. Parsing happens
 * once, in the constructor, and the getters return the live collections, so every caller shares
 * and can change the same data. Missing sections simply leave their collection empty.
 */
package com.jalvirex.android.app_engine.config;

import android.content.Context;

import com.jalvirex.adf.tools.ConfigStore;
import com.jalvirex.android.app_engine.beans.MenuButtonBean;
import com.jalvirex.android.app_engine.beans.ModuleBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用引擎配置：engine_config.json 中的 "engine-style"、"modules"（按配置顺序）和 "menus"
 */
public class Configuration {

    private static Configuration sInstance;

    private HashMap<String, String> mEngineStyleConfig = new HashMap<String, String>();
    private HashMap<String, ModuleBean> mModuleConfig = new LinkedHashMap<String, ModuleBean>();
    private List<MenuButtonBean> mMenuDefineConfig = new ArrayList<MenuButtonBean>();

    public static synchronized Configuration getInstance(Context context) {
        if (sInstance == null) {
            // The application context is passed so the singleton never holds on to an Activity.
            sInstance = new Configuration(ConfigStore.load(context.getApplicationContext()));
        }
        return sInstance;
    }

    private Configuration(JSONObject config) {
        JSONObject style = config.optJSONObject("engine-style");
        if (style != null) {
            Iterator<String> keys = style.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every style value is stored as a string, e.g. a number 12 becomes "12".
                mEngineStyleConfig.put(key, style.optString(key));
            }
        }
        JSONArray modules = config.optJSONArray("modules");
        // The null check inside the loop condition makes a missing section run zero times.
        for (int i = 0; modules != null && i < modules.length(); i++) {
            JSONObject module = modules.optJSONObject(i);
            // Duplicate names keep the last definition but the position of the first, since
            // LinkedHashMap keeps insertion order on re-put.
            mModuleConfig.put(module.optString("name"), new ModuleBean(module.optInt("category"), module.optString("cls")));
        }
        JSONArray menus = config.optJSONArray("menus");
        for (int i = 0; menus != null && i < menus.length(); i++) {
            JSONObject menu = menus.optJSONObject(i);
            // Defaults: buttonType 1, icon null, visibility 0, and order equal to the array index,
            // so the third menu without an order sorts as 2.
            mMenuDefineConfig.add(new MenuButtonBean(menu.optString("module"), menu.optInt("buttonType", 1),
                    menu.optString("text"), menu.optString("icon", null), menu.optInt("visibility"), menu.optInt("order", i)));
        }
    }

    public HashMap<String, String> getEngineStyleConfig() {
        return mEngineStyleConfig;
    }

    public HashMap<String, ModuleBean> getModuleConfig() {
        return mModuleConfig;
    }

    public List<MenuButtonBean> getMenuDefineConfig() {
        return mMenuDefineConfig;
    }
}
