/*
 * Stand-in for the web-container framework's storage.MemoryStorage (not served): values kept in
 * memory for the life of the process, shared by every instance.
 */
package com.android.thinkive.framework.storage;

import java.util.concurrent.ConcurrentHashMap;

public class MemoryStorage {
    private static final ConcurrentHashMap<String, String> DATA = new ConcurrentHashMap<>();

    public void saveData(String key, String value) {
        DATA.put(key, value);
    }

    public String loadData(String key) {
        return DATA.get(key);
    }
}
