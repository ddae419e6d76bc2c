/*
 * Stand-in for the web-container framework's config.ConfigManager (not served): reads the
 * system values (LICENSE, VIDEO_SAVE_PATH, IMG_SIZE ...) from assets/thinkive/system.properties,
 * which ships with the main code.
 */
package com.android.thinkive.framework.config;

import android.content.Context;

import com.android.thinkive.framework.ThinkiveInitializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class ConfigManager {
    static final String FILE = "thinkive/system.properties";
    private static ConfigManager instance;

    private final Properties system = new Properties();

    private ConfigManager(Context context) {
        try (InputStream in = context.getAssets().open(FILE)) {
            system.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException("missing " + FILE, e);
        }
    }

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager(ThinkiveInitializer.getInstance().getContext());
        }
        return instance;
    }

    /** The values belong to the application, so the caller's context only has to be of it. */
    public static ConfigManager getInstance(Context context) {
        return getInstance();
    }

    /** The value of a system key, or null when the file has none. */
    public String getSystemConfigValue(String key) {
        return system.getProperty(key);
    }
}
