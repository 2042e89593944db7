/*
 * Stores each user-acquisition event and purchase validation it receives as one text line in a
 * static list, in arrival order, for a test to read afterwards.
 */
package com.drateno.plugin.dmp;

import android.content.Context;

import com.drateno.android.dmp.AdapterAnalyzeBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A test's analytics adapter, loaded by Yodo1AnalyticsAdapterFactory for the analytics_code token
 * "Recorder": keeps the calls that the configured adapters take without passing them on.
 */
public class Yodo1AnalyticsForRecorder extends AdapterAnalyzeBase {

    /**
     * Static, so it gathers lines from every instance and every test in the JVM until something
     * clears it; the plain ArrayList does not guard calls from several threads at once.
     */
    public static final List<String> CALLS = new ArrayList<>();

    @Override
    public String getAnalyzeCode() {
        return "Recorder";
    }

    @Override
    public void onEventUA(Context context, String attributeType, HashMap<String, Object> attribute) {
        CALLS.add("onEventUA " + attributeType + " " + attribute);
    }

    @Override
    public void onValidateInAppPurchase(Context context, String orderId, String productId, String orderData,
                                        String signature, String price, HashMap<String, String> otherData) {
        // otherData is left out, so two validations that differ only there record the same line.
        CALLS.add("onValidateInAppPurchase " + orderId + " " + productId + " " + orderData + " " + signature + " " + price);
    }
}
