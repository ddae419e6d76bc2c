package com.jalvirex.adf.core;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * 请求参数表
 */
public class Parameter {

    private final LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

    public void addParameter(String key, String value) {
        mParams.put(key, value);
    }

    public String getString(String key) {
        return mParams.get(key);
    }

    public Set<String> keys() {
        return mParams.keySet();
    }
}
