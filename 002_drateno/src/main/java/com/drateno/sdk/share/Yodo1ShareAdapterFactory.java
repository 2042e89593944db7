package com.drateno.sdk.share;

import android.text.TextUtils;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YSdkUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds and keeps the share adapters, keyed by code. The adapter of a code is the class
 * com.drateno.sdk.share.ShareAdapter + code (code "Drateno" gives ShareAdapterDrateno, the SDK's
 * own share screen); a code without such a class has no adapter. The app's channel (config
 * CHANNEL_CODE) is loaded first; other codes are loaded when asked for and kept.
 */
public class Yodo1ShareAdapterFactory {
    private static final String TAG = "[Yodo1ShareAdapterFactory]";
    private static final String ADAPTER_CLASS_PREFIX = "com.drateno.sdk.share.ShareAdapter";

    private static Yodo1ShareAdapterFactory instance;

    private final Map<String, ShareAdapterBase> adapters = new ConcurrentHashMap<>();
    private volatile boolean appChannelLoaded = false;

    private Yodo1ShareAdapterFactory() {
    }

    public static synchronized Yodo1ShareAdapterFactory getInstance() {
        if (instance == null) {
            instance = new Yodo1ShareAdapterFactory();
        }
        return instance;
    }

    /**
     * The share adapter of code, or null when the code is empty or has no adapter class.
     */
    public ShareAdapterBase getShareAdapter(String code) {
        loadAppChannel();
        return load(code);
    }

    /**
     * Every share adapter loaded so far, keyed by code.
     */
    public Map<String, ShareAdapterBase> getAllShareAdapter() {
        loadAppChannel();
        return adapters;
    }

    /**
     * Loads the share adapter of the configured channel once; while CHANNEL_CODE cannot be read
     * yet the next call tries again.
     */
    private void loadAppChannel() {
        if (appChannelLoaded) {
            return;
        }
        String channelCode = YSdkUtils.getChannelCode(Yodo1Builder.getInstance().getApplication());
        if (!TextUtils.isEmpty(channelCode)) {
            appChannelLoaded = true;
            load(channelCode);
        }
    }

    private synchronized ShareAdapterBase load(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        ShareAdapterBase adapter = adapters.get(code);
        if (adapter != null) {
            return adapter;
        }
        try {
            Class<?> clazz = Class.forName(ADAPTER_CLASS_PREFIX + code);
            adapter = (ShareAdapterBase) clazz.getDeclaredConstructor().newInstance();
            adapters.put(code, adapter);
            YLog.d(TAG, "loaded share adapter " + code);
        } catch (ClassNotFoundException e) {
            YLog.d(TAG, "no share adapter for code " + code);
        } catch (Exception e) {
            YLog.e(TAG, "cannot create the share adapter for code " + code, e);
        }
        return adapter;
    }
}
