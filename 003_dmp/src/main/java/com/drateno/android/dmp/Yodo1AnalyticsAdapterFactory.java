/*
 * Reads the comma-separated "analytics_code" basic config value and creates one adapter per token
 * by reflection. getInstance creates the factory on its first call and then reuses it, while the
 * adapter map is static and shared. initAnalyticsAdapter clears that map and fills it again, so
 * getAdapters returns an empty map until that call has run.
 */
package com.drateno.android.dmp;

import android.content.Context;
import android.text.TextUtils;

import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YPropertiesUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class Yodo1AnalyticsAdapterFactory {

    private static Yodo1AnalyticsAdapterFactory instance = null;

    private final String analyticsCodeKey = "analytics_code";

    /**
     * A LinkedHashMap keeps adapters in the order their codes were first inserted. The keys are
     * the adapters' own codes, not the config tokens.
     */
    private static final Map<String, AdapterAnalyzeBase> adapters = new LinkedHashMap<String, AdapterAnalyzeBase>();

    private Yodo1AnalyticsAdapterFactory() {
    }

    public static Yodo1AnalyticsAdapterFactory getInstance() {
        if (null == instance) {
            instance = new Yodo1AnalyticsAdapterFactory();
        }
        return instance;
    }

    public Map<String, AdapterAnalyzeBase> getAdapters() {
        return adapters;
    }

    public void initAnalyticsAdapter(Context context) {
        String analyticsCodes = YPropertiesUtils.getInstance().getBasicConfigValue(analyticsCodeKey);
        // Clearing first means each call replaces the previous set, and a missing or empty config
        // value leaves the map empty.
        adapters.clear();
        YLog.i("[Yodo1AnalyticsAdapterFactory]", analyticsCodeKey + "串为：" + analyticsCodes);
        if (!TextUtils.isEmpty(analyticsCodes)) {
            // Tokens are not trimmed, so "A, B" builds a class name ending in " B". Class.forName
            // fails on it, and that token is logged and skipped.
            final String[] analyticsCodeArray = analyticsCodes.split(",");
            for (int i = 0; i < analyticsCodeArray.length; i++) {
                try {
                    // A token "X" loads com.drateno.plugin.dmp.Yodo1AnalyticsForX.
                    String classPath = "com.drateno.plugin.dmp.Yodo1AnalyticsFor" + analyticsCodeArray[i];
                    YLog.i("[Yodo1AnalyticsAdapterFactory]", "准备实例化：" + classPath);
                    Class analyticsAdapterClazz = Class.forName(classPath);
                    // asSubclass throws ClassCastException for a class that does not extend
                    // AdapterAnalyzeBase, which rejects it before instantiation. Its return value
                    // is not needed.
                    analyticsAdapterClazz.asSubclass(AdapterAnalyzeBase.class);
                    // newInstance requires an accessible no-argument constructor, and any failure
                    // here goes to the catch.
                    AdapterAnalyzeBase analyticsAdapter = (AdapterAnalyzeBase) analyticsAdapterClazz.newInstance();
                    adapters.put(analyticsAdapter.getAnalyzeCode(), analyticsAdapter);
                    YLog.e("[Yodo1AnalyticsAdapterFactory]", "adapter地址=" + classPath + ",实例化统计SDK" + analyticsCodeArray[i] + ",内部版本=" + analyticsAdapter.getAdapterVersion() + ",版本=" + analyticsAdapter.getSdkVersion());
                } catch (Exception e) {
                    YLog.e("[Yodo1AnalyticsAdapterFactory]", "实例化adapter库Exception,找不到：" + analyticsCodeArray[i]);
                }
            }
        }
    }
}
