/*
 * Loads the engine_config raw resource once into a static JSONObject and answers string and
 * integer lookups from it, keyed by a top-level store object and an inner key. load must run
 * before the getters; until then they see the initial empty object and return null or 0. The
 * IAppConfig method delegates to the same lookup, so both paths share one cached object.
 */
package com.jalvirex.adf.tools;

import android.content.Context;

import com.jalvirex.adf.log.Logger;
import com.jalvirex.android.app_engine.interfaces.IAppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用配置：读取 res/raw/engine_config.json，顶层的每个对象是一个配置库（如 "system"）
 */
public class ConfigStore implements IAppConfig {

    private static final String CONFIG_NAME = "engine_config";

    private static JSONObject sConfig = new JSONObject();

    /**
     * 读取配置文件，应用启动时调用一次
     */
    public static synchronized JSONObject load(Context context) {
        // A non-empty object means an earlier load succeeded, so the resource is not read again; a
        // failed or empty load is retried on the next call.
        if (sConfig.length() > 0) {
            return sConfig;
        }
        int id = Utilities.getResourceID(context, "raw", CONFIG_NAME);
        try {
            InputStream in = context.getResources().openRawResource(id);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            sConfig = new JSONObject(out.toString("UTF-8"));
        } catch (IOException e) {
            // On either failure sConfig keeps its previous, empty value.
            Logger.info(ConfigStore.class, "读取配置文件失败", e);
        } catch (JSONException e) {
            Logger.info(ConfigStore.class, "配置文件格式错误", e);
        }
        return sConfig;
    }

    /**
     * 配置值，没有时为 null
     */
    public static String getConfigValue(String store, String key) {
        JSONObject values = sConfig.optJSONObject(store);
        // isNull is true both for a missing key and for a JSON null value, so both return null.
        if (values == null || values.isNull(key)) {
            return null;
        }
        return values.optString(key);
    }

    /**
     * 整数配置值，没有或不是整数时为 0
     */
    public static int getIntConfigValue(String store, String key) {
        try {
            // A missing value hands parseInt a null, which also throws NumberFormatException, so
            // absent and non-numeric values both yield 0; e.g. "30" gives 30, "3s" gives 0.
            return Integer.parseInt(getConfigValue(store, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String getStrValue(String storeKey, String innerKey) {
        return getConfigValue(storeKey, innerKey);
    }
}
