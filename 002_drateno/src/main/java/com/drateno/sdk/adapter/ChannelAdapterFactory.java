package com.drateno.sdk.adapter;

import android.text.TextUtils;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YSdkUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds and keeps the channel adapters, keyed by channel code. The adapter of a code is the class
 * com.drateno.sdk.channel.ChannelAdapter + code (code "Drateno" gives ChannelAdapterDrateno); a code
 * without such a class (e.g. "WECHAT" while no WeChat plugin is built in) has no adapter. The
 * channel of the app (config CHANNEL_CODE) is loaded first; other codes are loaded when asked for
 * and kept, so lifecycle events reach every adapter in use.
 */
public class ChannelAdapterFactory {
    private static final String TAG = "[ChannelAdapterFactory]";
    private static final String ADAPTER_CLASS_PREFIX = "com.drateno.sdk.channel.ChannelAdapter";

    private static ChannelAdapterFactory instance;

    private final Map<String, ChannelAdapterBase> adapters = new ConcurrentHashMap<>();
    private volatile boolean appChannelLoaded = false;

    private ChannelAdapterFactory() {
    }

    public static synchronized ChannelAdapterFactory getInstance() {
        if (instance == null) {
            instance = new ChannelAdapterFactory();
        }
        return instance;
    }

    /**
     * The adapter of channelCode, or null when the code is empty or has no adapter class.
     */
    public ChannelAdapterBase getChannelAdapter(String channelCode) {
        loadAppChannel();
        return load(channelCode);
    }

    /**
     * Every adapter loaded so far, keyed by channel code; it always holds the app's own channel
     * once CHANNEL_CODE can be read.
     */
    public Map<String, ChannelAdapterBase> getAllChannelAdapter() {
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
            appChannelLoaded = true;
            load(channelCode);
        }
    }

    private synchronized ChannelAdapterBase load(String channelCode) {
        if (TextUtils.isEmpty(channelCode)) {
            return null;
        }
        ChannelAdapterBase adapter = adapters.get(channelCode);
        if (adapter != null) {
            return adapter;
        }
        try {
            Class<?> clazz = Class.forName(ADAPTER_CLASS_PREFIX + channelCode);
            adapter = (ChannelAdapterBase) clazz.getDeclaredConstructor().newInstance();
            adapters.put(channelCode, adapter);
            YLog.d(TAG, "loaded channel adapter " + channelCode + ", version " + adapter.getSDKVersion());
        } catch (ClassNotFoundException e) {
            YLog.d(TAG, "no channel adapter for code " + channelCode);
        } catch (Exception e) {
            YLog.e(TAG, "cannot create the channel adapter for code " + channelCode, e);
        }
        return adapter;
    }
}
