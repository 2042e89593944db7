/*
 * Base class for analytics adapters. A subclass must return its analytics code and overrides only
 * the AnalyticsLifecycle callbacks it handles, because each callback here is an empty no-op. The
 * version getters and getDeviceIdentifiers return null unless a subclass overrides them.
 * setPrivacy keeps the privacy object so it can be read later through getPrivacy.
 */
package com.drateno.android.dmp;

import android.content.Context;

import com.drateno.android.sdk.kit.YPrivacy;
import com.drateno.sdk.adapter.entity.ChannelPayInfo;
import com.drateno.sdk.adapter.entity.User;

import java.util.HashMap;
import java.util.Map;

public abstract class AdapterAnalyzeBase implements AnalyticsLifecycle {

    /**
     * The factory stores each adapter under this code, so if two adapters return the same code,
     * the one loaded later replaces the earlier one.
     */
    public abstract String getAnalyzeCode();

    /**
     * The factory only writes this value into a log line, so the default null shows up there as
     * the text "null".
     */
    public String getSdkVersion() {
        return null;
    }

    public String getAdapterVersion() {
        return null;
    }

    private YPrivacy privacy;

    /**
     * The context argument is not stored. getPrivacy returns null until this method has been
     * called.
     */
    public void setPrivacy(YPrivacy privacy, Context context) {
        this.privacy = privacy;
    }

    public YPrivacy getPrivacy() {
        return privacy;
    }

    @Override
    public void onEvent(Context context, String eventName, HashMap<String, Object> properties, boolean realTime) {

    }

    @Override
    public void login(User user) {

    }

    @Override
    public void login(String identifier, boolean realTime) {

    }

    @Override
    public void logout(boolean realTime) {

    }

    @Override
    public void userSet(Context context, HashMap<String, Object> properties, boolean realTime) {

    }

    @Override
    public void onAdRevenue(Context context, String adType, String adSource, double adRevenue, String currencyUnit, String adGroupName, String adGroupId, Map<String, String> adRevenueProperties) {

    }

    /**
     * 内购
     */
    @Override
    public void onPurchase(Context context, ChannelPayInfo channelPayInfo, Map<String, String> properties) {

    }

    /**
     * 用户属性统计
     */
    @Override
    public void onEventUA(Context context, String attributeType, HashMap<String, Object> attribute) {

    }

    /**
     * 内购校验
     */
    @Override
    public void onValidateInAppPurchase(Context context, String orderId, String productId, String orderData, String signature, String price, HashMap<String, String> otherData) {

    }

    /**
     * 获取设备的唯一标识
     */
    @Override
    public Map<String, String> getDeviceIdentifiers(boolean realTime) {
        // Callers must accept null when an adapter supplies no identifiers.
        return null;
    }
}
