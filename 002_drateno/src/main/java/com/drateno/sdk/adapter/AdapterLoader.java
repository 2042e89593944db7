/*
 * Loads adapters by reflection and caches them in a concurrent map. get and getAll first try to
 * load the configured channel's adapter; get then loads, or returns the cached, adapter for the
 * code it was asked for. Loading is synchronized, so two concurrent first requests for one code
 * create a single instance.
 */
package com.drateno.sdk.adapter;

import android.text.TextUtils;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YSdkUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds and keeps adapters by code, for the channel and share adapter factories. The adapter of a
 * code is the class prefix + code; a code without such a class has no adapter. The app's own
 * channel (config CHANNEL_CODE) is loaded first; other codes are loaded when asked for and kept, so
 * lifecycle events reach every adapter in use.
 */
public class AdapterLoader<T> {
    private final String tag;
    private final String classPrefix;
    /**
     * A ConcurrentHashMap lets getAll's callers iterate while load adds entries. Empty codes and
     * failed loads never reach put.
     */
    private final Map<String, T> adapters = new ConcurrentHashMap<>();
    private volatile boolean appChannelLoaded = false;

    public AdapterLoader(String tag, String classPrefix) {
        this.tag = tag;
        this.classPrefix = classPrefix;
    }

    /**
     * The adapter of code, or null when the code is empty or has no adapter class.
     */
    public T get(String code) {
        loadAppChannel();
        return load(code);
    }

    /**
     * Every adapter loaded so far, keyed by code; it always holds the app's own channel once
     * CHANNEL_CODE can be read.
     */
    public Map<String, T> getAll() {
        loadAppChannel();
        return adapters;
    }

    /**
     * Loads the adapter of the configured channel once. The code is read from the config loaded by
     * the Application; while it is still empty the next call tries again.
     */
    private void loadAppChannel() {
        if (appChannelLoaded) {
            return;
        }
        String channelCode = YSdkUtils.getChannelCode(Yodo1Builder.getInstance().getApplication());
        if (!TextUtils.isEmpty(channelCode)) {
            // The flag is set before the load, so a channel code without an adapter class is tried
            // only once. Two threads may both pass the check, but load's lock and map lookup still
            // create just one adapter.
            appChannelLoaded = true;
            load(channelCode);
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized T load(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        T adapter = adapters.get(code);
        if (adapter != null) {
            return adapter;
        }
        try {
            // The class name is the prefix followed by the code: prefix pkg.Adapter with code Foo
            // gives pkg.AdapterFoo. The class needs a no-argument constructor.
            adapter = (T) Class.forName(classPrefix + code).getDeclaredConstructor().newInstance();
            adapters.put(code, adapter);
            YLog.d(tag, "loaded adapter " + code);
        } catch (ClassNotFoundException e) {
            YLog.d(tag, "no adapter for code " + code);
        } catch (Exception e) {
            // Any other failure, such as a missing or throwing constructor, is logged and returns
            // null. Nothing is stored, so the next get for that code tries again.
            YLog.e(tag, "cannot create the adapter for code " + code, e);
        }
        return adapter;
    }
}
