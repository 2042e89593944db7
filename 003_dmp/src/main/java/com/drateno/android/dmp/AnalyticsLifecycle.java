/*
 * Declares what each analytics adapter receives: reports of events, users, ad revenue, purchases
 * and attribution, plus callbacks for the application, the splash screen and every activity. The
 * reporting methods are abstract, so every adapter must implement them. The lifecycle callbacks
 * are default methods with empty bodies, so an adapter overrides only the moments it needs, and
 * the caller can send every callback to every adapter without checks.
 */
package com.drateno.android.dmp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.drateno.sdk.adapter.entity.ChannelPayInfo;
import com.drateno.sdk.adapter.entity.User;

import java.util.HashMap;
import java.util.Map;

/**
 * What an analytics adapter is told: the analytics calls, and the application, splash and activity
 * lifecycle. The lifecycle callbacks do nothing unless an adapter overrides them.
 */
public interface AnalyticsLifecycle {

    void onEvent(Context context, String eventName, HashMap<String, Object> properties, boolean realTime);

    void login(User user);

    void login(String identifier, boolean realTime);

    void logout(boolean realTime);

    void userSet(Context context, HashMap<String, Object> properties, boolean realTime);

    void onAdRevenue(Context context, String adType, String adSource, double adRevenue, String currencyUnit, String adGroupName, String adGroupId, Map<String, String> adRevenueProperties);

    void onPurchase(Context context, ChannelPayInfo channelPayInfo, Map<String, String> properties);

    void onEventUA(Context context, String attributeType, HashMap<String, Object> attribute);

    void onValidateInAppPurchase(Context context, String orderId, String productId, String orderData, String signature, String price, HashMap<String, String> otherData);

    /**
     * Returns the identifiers the adapter knows as a key-to-value map, taking the same realTime
     * flag as the reporting calls.
     */
    Map<String, String> getDeviceIdentifiers(boolean realTime);

    /**
     * Each lifecycle default below does nothing, so an adapter that ignores a moment need not
     * override it.
     */
    default void onApplicationCreate(Application application) {
    }

    default void onSplashOnCreate(Activity activity) {
    }

    default void onSplashNewIntent(Activity activity, Intent intent) {
    }

    default void onSplashRestart(Activity activity) {
    }

    default void onActivityCreate(Activity activity) {
    }

    default void onActivityStart(Activity activity) {
    }

    default void onActivityResume(Activity activity) {
    }

    default void onActivityPause(Activity activity) {
    }

    default void onActivityStop(Activity activity) {
    }

    default void onActivityRestart(Activity activity) {
    }

    default void onActivityDestroy(Activity activity) {
    }

    default void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    default void onActivityNewIntent(Activity activity, Intent intent) {
    }
}
