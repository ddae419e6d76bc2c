/* Stand-in for the web-container framework's module.ModuleManager (not served): modules by name. */
package com.android.thinkive.framework.module;

import java.util.concurrent.ConcurrentHashMap;

public class ModuleManager {
    private static final ModuleManager INSTANCE = new ModuleManager();

    private final ConcurrentHashMap<String, IModule> modules = new ConcurrentHashMap<>();

    public static ModuleManager getInstance() {
        return INSTANCE;
    }

    /** Registers under the module's class name. */
    public void registerModule(IModule module) {
        registerModule(module, module.getClass().getName());
    }

    public void registerModule(IModule module, String name) {
        modules.put(name, module);
    }

    public void removeModule(String name) {
        modules.remove(name);
    }

    public IModule getModule(String name) {
        return name == null ? null : modules.get(name);
    }
}
