/*
 * Declares the analytics calls a Unity script makes through the bridge's analytics() instance. The
 * two parameter getters return their value to the caller directly; every other method returns
 * nothing.
 */
package com.drateno.bridge.interfaces;

/**
 * Analytics calls from Unity: events, the user, recharges and online parameters.
 */
public interface Yodo1AnalyticsInterface {

    void onCustomEvent(String eventName);

    void onCustomEventAppsflyer(String event, String jsonData);

    void login(String userJson);

    String getStringParams(String key, String defaultValue);

    boolean getBoolParams(String key, boolean defaultValue);

    /**
     * All three recharge calls take orderId as their first parameter. Only the request also
     * carries the amounts and the payment type.
     */
    void onRechargeRequest(String orderId, String itemId, double currencyAmount, String currencyType,
                           double virtualCurrencyAmount, int paymentType);

    void onRechargeSuccess(String orderId);

    void onRechargeFail(String orderId);

    void validateInAppPurchase(String publicKey, String signature, String purchaseData, String price,
                               String currency);
}
