/* Stand-in for the web-container framework's compatible.Parameter (not served): named values. */
package com.android.thinkive.framework.compatible;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class Parameter {
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public void addParameter(String key, Object value) {
        values.put(key, value);
    }

    public Object getObject(String key) {
        return values.get(key);
    }

    /** The value as text, or null when the key holds nothing. */
    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    public Iterator<String> keys() {
        return values.keySet().iterator();
    }
}
