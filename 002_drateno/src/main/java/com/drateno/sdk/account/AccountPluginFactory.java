/*
 * Keeps one process-wide factory, created on the first getInstance call under the class lock. It
 * holds a map from plugin code to plugin, and lookups read that map directly.
 */
package com.drateno.sdk.account;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the third-party login plugins by code ("QQ", "WECHAT", "SINA", ...). No plugin class is
 * part of this SDK build, so the factory holds none: getPlugin returns null and getAllPlugins is
 * empty, and the account helper then reports such a login as not available.
 */
public class AccountPluginFactory {
    private static AccountPluginFactory instance;

    /**
     * Nothing here ever fills this map, so it stays empty.
     */
    private final Map<String, Yodo1AccountPluginBase> plugins = new HashMap<>();

    private AccountPluginFactory() {
    }

    public static synchronized AccountPluginFactory getInstance() {
        if (instance == null) {
            instance = new AccountPluginFactory();
        }
        return instance;
    }

    /**
     * Called when the Application is created. There is no plugin to register in this build.
     */
    public void initAccountPlugin(Application application) {
    }

    /**
     * Returns null for every code while the map is empty.
     */
    public Yodo1AccountPluginBase getPlugin(String code) {
        return plugins.get(code);
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, Yodo1AccountPluginBase> getAllPlugins() {
        return plugins;
    }
}
