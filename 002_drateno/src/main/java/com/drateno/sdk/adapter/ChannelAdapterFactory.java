/*
 * Holds one factory for the whole process. It passes channel adapter lookups to an AdapterLoader
 * built with the channel class prefix, and both public methods only forward to it.
 */
package com.drateno.sdk.adapter;

import java.util.Map;

/**
 * Finds and keeps the channel adapters, keyed by channel code. The adapter of a code is the class
 * com.drateno.sdk.channel.ChannelAdapter + code (code "Drateno" gives ChannelAdapterDrateno); a code
 * without such a class on the class path has no adapter.
 */
public class ChannelAdapterFactory {
    private static ChannelAdapterFactory instance;

    private final AdapterLoader<ChannelAdapterBase> adapters = new AdapterLoader<>("[ChannelAdapterFactory]", "com.drateno.sdk.channel.ChannelAdapter");

    /**
     * Private, so getInstance is the only way to get a factory.
     */
    private ChannelAdapterFactory() {
    }

    /**
     * Synchronized, so callers arriving together on the first call still share one instance, and
     * that instance is never cleared.
     */
    public static synchronized ChannelAdapterFactory getInstance() {
        if (instance == null) {
            instance = new ChannelAdapterFactory();
        }
        return instance;
    }

    /**
     * The adapter of code, or null when the code is empty or has no adapter class.
     */
    public ChannelAdapterBase getChannelAdapter(String code) {
        return adapters.get(code);
    }

    /**
     * Every adapter loaded so far, keyed by code.
     */
    public Map<String, ChannelAdapterBase> getAllChannelAdapter() {
        return adapters.getAll();
    }
}
