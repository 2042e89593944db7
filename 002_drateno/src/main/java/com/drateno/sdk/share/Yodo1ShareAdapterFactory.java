/*
 * Keeps one factory for the whole process, which forwards share adapter lookups to an
 * AdapterLoader set up with the share class prefix, just as ChannelAdapterFactory does for
 * channels.
 */
package com.drateno.sdk.share;

import com.drateno.sdk.adapter.AdapterLoader;

import java.util.Map;

/**
 * Finds and keeps the share adapters, keyed by code. The adapter of a code is the class
 * com.drateno.sdk.share.ShareAdapter + code (code "Drateno" gives ShareAdapterDrateno, the SDK's
 * own share screen); a code without such a class has no adapter.
 */
public class Yodo1ShareAdapterFactory {
    private static Yodo1ShareAdapterFactory instance;

    private final AdapterLoader<ShareAdapterBase> adapters = new AdapterLoader<>("[Yodo1ShareAdapterFactory]", "com.drateno.sdk.share.ShareAdapter");

    /**
     * Private, so getInstance is the only way to obtain a factory.
     */
    private Yodo1ShareAdapterFactory() {
    }

    /**
     * Creates the instance on first call under synchronization, so callers on any thread share it,
     * and it is never reset.
     */
    public static synchronized Yodo1ShareAdapterFactory getInstance() {
        if (instance == null) {
            instance = new Yodo1ShareAdapterFactory();
        }
        return instance;
    }

    /**
     * The adapter of code, or null when the code is empty or has no adapter class.
     */
    public ShareAdapterBase getShareAdapter(String code) {
        return adapters.get(code);
    }

    /**
     * Every adapter loaded so far, keyed by code.
     */
    public Map<String, ShareAdapterBase> getAllShareAdapter() {
        return adapters.getAll();
    }
}
