/*
 * Holds the user's privacy flags and passes analytics, payment and login calls on to the singleton
 * analytics helper through static methods. All three privacy flags live in one shared YPrivacy
 * instance. Each setter writes its flag on that object and then hands the same object to
 * helper.setPrivacy. Each getter reads its flag straight back from the object. The event, charge,
 * purchase, login and validation methods log the call and forward it; all of them except the
 * Context-based onCustomEvent catch any exception from the helper and only print its stack trace,
 * so the caller gets no error.
 */
package com.drateno.android.sdk.open;

import android.content.Context;

import com.drateno.android.sdk.helper.Yodo1AnalyticsHelper;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YPrivacy;
import com.drateno.sdk.adapter.entity.User;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class Yodo1Analytics {
    private static final String TAG = "[Yodo1Analytics]";
    /**
     * Singleton fetched once when the class loads; every forwarding method below goes through this
     * one reference.
     */
    private static Yodo1AnalyticsHelper helper = Yodo1AnalyticsHelper.getInstance();
    /**
     * Single privacy object shared by every setter and getter in this class; the setters change it
     * in place rather than replacing it.
     */
    private static YPrivacy privacy = new YPrivacy();

    /**
     * Returns the shared instance itself, not a copy, so a change made through the returned object
     * is also what the is* getters report.
     */
    public static YPrivacy getPrivacy() {
        return privacy;
    }

    /**
     * 标记此用户是否未达到可同意的年龄段（受年龄限制） true or false
     *
     * @param underAgeOfConsent
     */
    public static void setAgeRestrictedUser(boolean underAgeOfConsent) {
        // The flag is written before setPrivacy so the object handed to the helper already carries
        // the new value; setHasUserConsent and setDoNotSell follow the same order.
        getPrivacy().setAgeRestrictedUser(underAgeOfConsent);
        helper.setPrivacy(privacy);
        JSONObject jObj = new JSONObject();
        try {
            String result = "No";
            if (underAgeOfConsent) {
                result = "Yes";
            }
            jObj.put("result", result);
        } catch (Exception e) {
            YLog.d(TAG, e);
            YLog.d(TAG + "track trackSetCOPPA error to sensor: " + e.getMessage());
        }

    }

    /**
     * 检查此用户是否受年龄限制
     *
     * @return true or false;
     */
    public static boolean isAgeRestrictedUser() {
        YLog.d(TAG, "The isAgeRestrictedUser method is called...");
        // Answers from the local privacy object without asking the helper.
        return getPrivacy().isAgeRestrictedUser();
    }

    /**
     * 设置用户对个人隐私保护协议政策的同意
     *
     * @param consent
     */
    public static void setHasUserConsent(boolean consent) {
        YLog.d(TAG, "The setHasUserConsent method is called..." + "setUserConsent:" + consent);
        getPrivacy().setHasUserConsent(consent);
        helper.setPrivacy(privacy);
        JSONObject jObj = new JSONObject();
        try {
            String result = "No";
            if (consent) {
                result = "Yes";
            }
            jObj.put("result", result);
        } catch (Exception e) {
            YLog.d(TAG, e);
            YLog.d(TAG + "track trackSetGDPR error to sensor: " + e.getMessage());
        }
    }

    /**
     * 检查用户是否接受隐私策略
     *
     * @return true or false;
     */
    public static boolean isHasUserConsent() {
        YLog.d(TAG, "The isHasUserConsent method is called...");
        return getPrivacy().isHasUserConsent();
    }

    /**
     * 设置“请勿出售”数据，在CCPA合规性中称为“选择退出”
     * 应用程序开发人员可以在收集任何用户数据之前设置此属性
     *
     * @param doNotSell
     */
    public static void setDoNotSell(boolean doNotSell) {
        YLog.d(TAG, "The setDoNotSell method is called..." + "doNotSell:" + doNotSell);
        getPrivacy().setDoNotSell(doNotSell);

        helper.setPrivacy(privacy);
        JSONObject jObj = new JSONObject();
        try {
            String result = "No";
            if (doNotSell) {
                result = "Yes";
            }
            jObj.put("result", result);
        } catch (Exception e) {
            YLog.d(TAG, e);
            YLog.d(TAG + "track trackSetCCPA error to sensor: " + e.getMessage());
        }
    }

    /**
     * 检查此用户是否已设置“请勿出售”
     *
     * @return true or false;
     */
    public static boolean isDoNotSell() {
        YLog.d(TAG, "The isDoNotSell method is called...");
        return getPrivacy().isDoNotSell();
    }

    /**
     * Unlike the other forwarding methods, this overload has no try/catch, so an exception from
     * helper.event reaches the caller.
     */
    public static void onCustomEvent(Context context, String eventName) {
        YLog.d(TAG, "The onCustomEvent method is called ... " + "eventName: " + eventName);
        helper.event(context, eventName);
    }

    public static void onCustomEvent(String event, Map<String, Object> jsonData) {
        YLog.d(TAG, "The onCustomEvent method is called ...");
        // A null map and an empty map are both sent as null params rather than an empty map, so
        // the helper sees the two cases alike.
        if (jsonData == null || jsonData.isEmpty()) {
            try {
                helper.event(event, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        Map<String, Object> params = new HashMap<>();
        try {
            // jsonData转Map
            JSONObject json = new JSONObject(jsonData);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // If any value cannot be returned as a string, the exception jumps past
                // helper.event, so the whole event is dropped and only the stack trace is printed.
                String value = json.getString(key);
                params.put(key, value);
            }
            helper.event(event, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same null, empty and conversion handling as onCustomEvent(String, Map), but the converted
     * map goes to helper.onEventAppsflyer instead.
     */
    public static void onCustomEventAppsflyer(String event, Map<String, Object> jsonData) {
        YLog.d(TAG, "The onCustomEventAppsflyer method is called ...");
        if (jsonData == null || jsonData.isEmpty()) {
            try {
                helper.onEventAppsflyer(event, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        Map<String, Object> params = new HashMap<>();
        try {
            // jsonData转Map
            JSONObject json = new JSONObject(jsonData);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = json.getString(key);
                params.put(key, value);
            }
            helper.onEventAppsflyer(event, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Amounts, currency and payment type pass through unchanged; the catch only prints, so the
     * caller gets no signal when recording the charge fails.
     */
    public static void onChargeRequest(String orderId, String itemId,
                                       double currencyAmount, String currencyType,
                                       double virtualCurrencyAmount, int paymentType) {
        YLog.d(TAG, "The onChargeRequest method is called ... orderId: " + orderId + ", itemId: " + itemId);
        try {
            helper.onChargeRequest(orderId, itemId, currencyAmount, currencyType, virtualCurrencyAmount, paymentType);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the order id is sent; onChargeFail below does the same for the failure case.
     */
    public static void onChargeSuccess(String orderId) {
        YLog.d(TAG, "The onChargeSuccess method is called ... orderId: " + orderId);
        try {
            helper.onChargeSuccess(orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onChargeFail(String orderId) {
        YLog.d(TAG, "The onChargeFail method is called ... orderId: " + orderId);
        try {
            helper.onChargeFail(orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * buyNum and gamecoin are passed as given, with no range check here.
     */
    public static void onPurchase(String itemId, int buyNum, double gamecoin) {
        YLog.d(TAG, "The onPurchase method is called ... itemId: " + itemId + ", buyNum: " + buyNum + ", gamecoin: " + gamecoin);
        try {
            helper.onPurchanse(itemId, buyNum, gamecoin);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The User object goes straight to the helper, and a null account is not checked here.
     */
    public static void login(User account) {
        YLog.d(TAG, "The login method is called ...");
        try {
            helper.login(account);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logout() {
        YLog.d(TAG, "The logout method is called ...");
        try {
            helper.logout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All five strings reach the helper unchanged, and null is always supplied as its sixth
     * argument.
     */
    public static void onValidateInAppPurchase(final String publicKey, final String signature, final String purchaseData, final String price, final String currency) {
        YLog.d(TAG, "The onValidateInAppPurchase method is called ... publicKey: " + publicKey + ", signature: " + signature
                + ", purchaseData: " + purchaseData + ", currency: " + currency);
        try {
            helper.onValidateInAppPurchase(publicKey, signature, purchaseData, price, currency, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
