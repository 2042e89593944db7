package com.drateno.android.sdk.open;

import android.content.Context;

import com.drateno.android.sdk.helper.AnalyticsHelper;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YPrivacy;
import com.drateno.sdk.adapter.entity.ChannelPayInfo;
import com.drateno.sdk.adapter.entity.User;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: Technical data statistics based on embedded points
 */
public class Yodo1Analytics {
    private static final String TAG = "[Yodo1Analytics]";

    /**
     * One AnalyticsHelper instance is fetched when the class loads and serves every static method
     * below.
     */
    private static final AnalyticsHelper helper = AnalyticsHelper.getInstance();
    /**
     * The single privacy state for the process. The setters change it and the getters read it, so
     * a getter returns the last value set through this class or through the Yodo1Game forwarders.
     */
    private static final YPrivacy privacy = new YPrivacy();

    public static YPrivacy getPrivacy() {
        return privacy;
    }

    /**
     * Each setter changes one flag on the shared object and then passes the whole object to the
     * helper, so the helper always receives the current combination of all three flags.
     */
    public static void setAgeRestrictedUser(boolean ageRestrictedUser) {
        getPrivacy().setAgeRestrictedUser(ageRestrictedUser);
        // Called after the flag is changed so the helper never sees the old value. The same order
        // applies in setHasUserConsent and setDoNotSell.
        helper.setPrivacy2(privacy);
    }

    public static boolean isAgeRestrictedUser() {
        YLog.i(TAG, "isAgeRestrictedUser");
        return getPrivacy().isAgeRestrictedUser();
    }

    public static void setHasUserConsent(boolean hasUserConsent) {
        YLog.i(TAG, "setHasUserConsent consent:" + hasUserConsent);
        getPrivacy().setHasUserConsent(hasUserConsent);
        helper.setPrivacy2(privacy);
    }

    public static boolean isHasUserConsent() {
        YLog.i(TAG, "isHasUserConsent");
        return getPrivacy().isHasUserConsent();
    }

    public static void setDoNotSell(boolean doNotSell) {
        YLog.i(TAG, "setDoNotSell doNotSell:" + doNotSell);
        getPrivacy().setDoNotSell(doNotSell);
        helper.setPrivacy2(privacy);
    }

    public static boolean isDoNotSell() {
        YLog.i(TAG, "isDoNotSell");
        return getPrivacy().isDoNotSell();
    }

    /**
     * @param includeIdfa true = Collect the IDFA of the device,equally false = don't Collect the IDFA of the device
     * @return device identification information
     */
    public static Map<String, String> getDeviceIdentifiers(boolean includeIdfa) {
        YLog.i(TAG, "trackEvent");
        return helper.getDeviceIdentifiers2(includeIdfa);
    }

    /**
     * @param eventName  : The event name for events custom
     * @param properties : Add attribute properties to your statistical data who is send,The content is a key-value pair
     * @param immediately : true = Send an event immediately, false = Send asynchronously
     *
     * @return void
     * @description: Call this to send custom statistics
     */
    public static void trackEvent(String eventName, Map<String, Object> properties, boolean immediately) {
        YLog.i(TAG, "trackEvent");
        // A null properties map becomes an empty one, so the helper never receives null here.
        if (null == properties) {
            properties = new HashMap<>();
        }
        // This is a shallow copy into a HashMap. Later changes to the caller's map do not affect
        // what is passed, but the value objects are shared.
        HashMap<String, Object> mapParams = new HashMap<>(properties);
        // Any exception from the helper is logged and swallowed, so tracking never throws into the
        // game. The other tracking, login and userSet methods in this class do the same.
        try {
            helper.onEvent2(eventName, mapParams, immediately);
        } catch (Exception e) {
            YLog.i(TAG, e);
        }
    }

    /**
     * @param context
     * @param monetizationPlatform The source platform of advertisement, eg. YodoOne,MoPub
     * @param adUnitId             : The unit ID of the advert
     * @param revenue              : The amount of revenue you earn from advertisements
     * @param currency             : Corresponding amount for currency types
     * @param adType               : The advert type
     * @param monetizationNetwork  : The platform of advertisement, eg. ToutiaoSDK,TapJoy
     * @param customParams         : Add more optional attribute values
     * @return void
     * @description: Used to send ad revenue statistics data
     */
    public static void trackAdRevenue(Context context, String monetizationPlatform, String adUnitId, double revenue, String currency, String adType, String monetizationNetwork, Map<String, String> customParams) {
        YLog.i(TAG, "trackAdRevenue");
        try {
            helper.onAdRevenue2(context, monetizationPlatform, adUnitId, revenue, currency, adType, monetizationNetwork, customParams);
        } catch (Exception e) {
            YLog.i(TAG, e);
        }
    }

    /**
     * @param eventName  : The event name for events custom
     * @param properties : Add attribute properties to your statistical data who is send,The content is a key-value pair
     * @return void
     * @description: Sends a UA event
     */
    public static void trackUAEvent(String eventName, HashMap<String, Object> properties) {
        YLog.i(TAG, "trackUAEvent");
        try {
            // Unlike trackEvent, properties go through as given, with no null replacement and no
            // copy.
            helper.onEventUA2(eventName, properties);
        } catch (Exception e) {
            YLog.i(TAG, e);
        }
    }

    /**
     * @param user : The user's information entity object
     * @return void
     * @description: Record the user login information
     */
    public static void login(User user) {
        YLog.i(TAG, "login");
        try {
            // The two login overloads go to different helper methods, login2 and login3, with
            // different inputs.
            helper.login2(user);
        } catch (Exception e) {
            YLog.i(TAG, e);
        }
    }

    /**
     * @param username : Abstract code for user information
     * @param male     : whether the user is male
     * @return void
     * @description: Record the user login information
     */
    public static void login(String username, boolean male) {
        YLog.i(TAG, "login");
        try {
            helper.login3(username, male);
        } catch (Exception e) {
            YLog.i(TAG, e);
        }
    }

    /**
     * @param immediately : true = Send an event immediately, false = Send asynchronously
     * @return void
     * @description: When exiting to the main page, users need to logout and upload necessary information to ensure the accuracy of access point data
     */
    public static void logout(boolean immediately) {
        YLog.i(TAG, "logout");
        try {
            helper.logout2(immediately);
        } catch (Exception e) {
            YLog.i(TAG, e);
        }
    }

    /**
     * @param context
     * @param mapProperty : Add attribute properties to your statistical data who is send,The content is a key-value pair
     * @param immediately : true = Send an event immediately, false = Send asynchronously
     * @return void
     * @description: Add or update user attributes
     */
    public static void userSet(Context context, HashMap<String, Object> mapProperty, boolean immediately) {
        YLog.i(TAG, "userSet,params:" + mapProperty);
        try {
            // The map is passed as given. The log line above prints its contents through toString.
            helper.userSet2(context, mapProperty, immediately);
        } catch (Exception e) {
            YLog.i(TAG, e);
        }
    }

    /**
     *
     * @param context
     * @param payInfo  paymentType  : PaymentType.IAP
     *                 transactionId: order Id
     *                 currencyCode : Corresponding amount for currency types
     *                 value        : The amount of revenue you earn from payment
     *                 productId    : product Id
     * @param extraParams : Add more optional attribute values
     */
    public static void trackIAPRevenue(Context context, ChannelPayInfo payInfo, Map<String, String> extraParams) {
        YLog.i(TAG, "trackIAPRevenue");
        try {
            helper.onPurchase2(context, payInfo, extraParams);
        } catch (Exception e) {
            YLog.i(TAG, e);
        }
    }

    public static void onValidateInAppPurchase(String signingSecret, String data, String signature, String productId, String currencyCode, Map<String, String> extraParams) {
        YLog.i(TAG, "onValidateInAppPurchase publicKey: " + signingSecret + ", signature: " + data + ", purchaseData: " + signature + ", currency: " + currencyCode);
        try {
            helper.onValidateInAppPurchase2(signingSecret, data, signature, productId, currencyCode, (HashMap<String, String>) extraParams);
        } catch (Exception e) {
            YLog.i(TAG, e);
        }
    }
}
