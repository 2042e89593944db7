/*
 * Bridges string and JSON arguments from the engine-side interface to the static Yodo1Analytics
 * methods. Each method logs the call and turns a JSON string into a HashMap; an empty string
 * becomes "{}", so an empty map is still forwarded. Parsing and number errors are caught and only
 * logged, so a bad argument means that event is skipped without any signal to the caller. Config
 * getters fall back to the caller's default when the online value is empty. The invite methods
 * record the reply target in UnityFlag.UnitySend before tracking.
 */
package com.drateno.android.sdk.unity;

import android.text.TextUtils;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.onlineconfig.YOnlineConfigUtils;
import com.drateno.android.sdk.open.Yodo1Analytics;
import com.drateno.bridge.interfaces.Yodo1AnalyticsInterface;
import com.drateno.sdk.adapter.entity.ChannelPayInfo;
import com.drateno.sdk.adapter.entity.User;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class UnityYodo1Analytics implements Yodo1AnalyticsInterface {
    private final static String TAG = "[UnityYodo1Analytics]";

    /**
     * Wraps a share-link result as JSON with the keys resulType, code and link, using
     * FLAG_SHARE_Link as the type. If building the JSON fails, val stays the empty string and that
     * is still sent.
     */
    public static void UnityCallback(int resultCode, String data) {
        JSONObject jo;
        String val = "";

        try {
            jo = new JSONObject();
            jo.put("resulType", UnityFlag.FLAG_SHARE_Link);
            jo.put("code", resultCode);
            jo.put("link", data);
            val = jo.toString();
        } catch (Exception e) {
            YLog.i(TAG, e);
        }
        UnityYodo1SDK.unitySendMessage(val);
    }

    @Override
    public String getStringParams(String key, String defaultValue) {
        YLog.i(TAG, "getStringParams");
        String result = defaultValue;
        String value = YOnlineConfigUtils.getYodo1OnlineConfigParams(key);
        if (!TextUtils.isEmpty(value)) {
            result = value;
        }
        return result;
    }

    @Override
    public boolean getBoolParams(String key, boolean defaultValue) {
        YLog.i(TAG, "getBoolParams");
        boolean result = defaultValue;
        String value = YOnlineConfigUtils.getYodo1OnlineConfigParams(key);
        if (!TextUtils.isEmpty(value) && "on".equals(value.trim().toLowerCase(Locale.getDefault()))) {
            result = true;
        } else if (!TextUtils.isEmpty(value) && "off".equals(value.trim().toLowerCase(Locale.getDefault()))) {
            result = false;
        }
        return result;
    }

    @Override
    public String getIdentifiers(boolean isDefaultThinking) {
        YLog.i(TAG, "getIdentifiers," + "isDefaultThinking:" + isDefaultThinking);
        Map<String, String> map = Yodo1Analytics.getDeviceIdentifiers(isDefaultThinking);
        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toString();
    }

    @Override
    public void trackEvent(String event, String jsonData, boolean isDefaultThinking) {
        YLog.i(TAG, "trackEvent event:" + event + "   jsonData:" + jsonData + " isDefaultThinking:" + isDefaultThinking);
        HashMap<String, Object> arg = new HashMap<>();
        if (TextUtils.isEmpty(jsonData)) {
            jsonData = "{}";
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                arg.put(key, jsonObject.get(key));
            }
            Yodo1Analytics.trackEvent(event, arg, isDefaultThinking);
        } catch (Exception e) {
            YLog.i(TAG, e);
        }
    }

    @Override
    public void login(String userAdvanced) {
        YLog.i(TAG, "login userJson");
        Yodo1Analytics.login(User.getEntry(userAdvanced));
    }

    @Override
    public void login(String accountId, boolean isDefaultThinking) {
        YLog.i(TAG, "login accountId:" + accountId);
        Yodo1Analytics.login(accountId, isDefaultThinking);
    }

    @Override
    public void logout(boolean isDefaultThinking) {
        YLog.i(TAG, "logout," + "isDefaultThinking:" + isDefaultThinking);
        Yodo1Analytics.logout(isDefaultThinking);
    }

    @Override
    public void userSet(String properties, boolean isDefaultThinking) {
        YLog.i(TAG, "userSet," + "isDefaultThinking:" + isDefaultThinking + " valuesJson:" + properties);
        HashMap<String, String> arg = new HashMap<>();
        if (TextUtils.isEmpty(properties)) {
            properties = "{}";
        }
        try {
            JSONObject jsonObject = new JSONObject(properties);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                arg.put(key, jsonObject.getString(key));
            }
            Yodo1Analytics.userSet(Yodo1Builder.getInstance().getActivity(), arg, isDefaultThinking);
        } catch (Exception e) {
            YLog.i(TAG, e);
        }
    }

    @Override
    public void trackUAEvent(String event, String parameter) {
        YLog.i(TAG, "onCustomEventUA");
        HashMap<String, String> adjustArg = new HashMap<>();
        if (TextUtils.isEmpty(parameter)) {
            parameter = "{}";
        }
        try {
            JSONObject jsonObject = new JSONObject(parameter);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                adjustArg.put(key, jsonObject.getString(key));
            }
            Yodo1Analytics.trackUAEvent(event, adjustArg);
        } catch (Exception e) {
            YLog.i(TAG, e);
        }
    }

    @Override
    public void trackIAPRevenue(String channelPayInfo, String revenueParameter) {
        YLog.i(TAG, "trackIAPRevenue");
        HashMap<String, String> arg = new HashMap<>();
        if (TextUtils.isEmpty(channelPayInfo)) {
            channelPayInfo = "{}";
        }
        if (TextUtils.isEmpty(revenueParameter)) {
            revenueParameter = "{}";
        }

        try {
            ChannelPayInfo pay = new ChannelPayInfo();
            JSONObject jsonObject = new JSONObject(revenueParameter);
            JSONObject channelPayJsonObject = new JSONObject(channelPayInfo);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                arg.put(key, jsonObject.getString(key));
            }
            String purchase_data = channelPayJsonObject.optString("purchase_data");
            if (TextUtils.isEmpty(purchase_data)) {
                pay.setIsRepeated(channelPayJsonObject.optInt("productType"));
                // optString with a fallback tries the first key and then the second, so either
                // productId or product_identifier is accepted, and likewise orderId or
                // transaction_id.
                pay.setProductId(channelPayJsonObject.optString("productId", channelPayJsonObject.optString("product_identifier")));
                pay.setOrderId(channelPayJsonObject.optString("orderId", channelPayJsonObject.optString("transaction_id")));
                pay.setProductName(channelPayJsonObject.optString("productName"));
                pay.setProductDesc(channelPayJsonObject.optString("description"));
                // "revenue" is only parsed when "price" is missing
                double price = channelPayJsonObject.optDouble("price");
                // optDouble gives NaN when price is missing or not numeric. If revenue is then
                // missing too, parsing the empty string throws, and the outer catch skips the
                // whole event.
                if (Double.isNaN(price)) {
                    price = Double.parseDouble(channelPayJsonObject.optString("revenue"));
                }
                pay.setProductPrice(price);
                pay.setCurrency(channelPayJsonObject.optString("currency"));
                pay.setCoin(channelPayJsonObject.optInt("coin"));
                pay.setPriceDisplay(channelPayJsonObject.optString("priceDisplay"));
                // The channel id falls back from marketId to product_identifier, and finally to a
                // productId key in revenueParameter, which is null if that map lacks the key.
                pay.setChannelFid(channelPayJsonObject.optString("marketId", channelPayJsonObject.optString("product_identifier", arg.get("productId"))));
                Yodo1Analytics.trackIAPRevenue(Yodo1Builder.getInstance().getActivity(), pay, arg);
            } else {
                String public_key = channelPayJsonObject.optString("public_key");
                String signature = channelPayJsonObject.optString("signature");
                // Here revenue stays a string and is passed on unparsed.
                String revenue = channelPayJsonObject.optString("revenue");
                String currency = channelPayJsonObject.optString("currency");
                Yodo1Analytics.onValidateInAppPurchase(public_key, signature, purchase_data, revenue, currency, arg);
            }
        } catch (Exception e) {
            YLog.i(TAG, e);
        }
    }

    @Override
    public void trackAdRevenue(String platform, String UnitId, String ad_revenue, String ad_Name, String ad_Format, String ad_Place, String evenParameter) {

        YLog.i(TAG, "onAdRevenue");
        HashMap<String, String> arg = new HashMap<>();
        if (TextUtils.isEmpty(evenParameter)) {
            evenParameter = "{}";
        }
        if (TextUtils.isEmpty(ad_revenue)) {
            ad_revenue = "0";
        }
        try {
            JSONObject jsonObject = new JSONObject(evenParameter);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                arg.put(key, jsonObject.getString(key));
            }
            double revenue = Double.parseDouble(ad_revenue);
            Yodo1Analytics.trackAdRevenue(Yodo1Builder.getInstance().getActivity(), platform, UnitId, revenue, ad_Name, ad_Format, ad_Place, arg);
        } catch (Exception e) {
            YLog.i(TAG, e);
        }
    }

    @Override
    public void generateInviteUrlWithLinkGenerator(String parameter, String unityObject, String unityMethod) {
        // The reply target is stored before parsing, so it changes even when parameter is not
        // valid JSON. parameter gets no "{}" default, so empty or invalid input fails parsing and
        // no generatelink event is sent.
        YLog.i(TAG, "generateInviteUrlWithLinkGenerator");
        UnityFlag.UnitySend.setObjectName(unityObject);
        UnityFlag.UnitySend.setMethodName(unityMethod);

        try {
            JSONObject jsonObject = new JSONObject(parameter);
            Iterator<String> iterator = jsonObject.keys();
            HashMap<String, Object> arg = new HashMap<>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                arg.put(key, jsonObject.get(key));
            }
            Yodo1Analytics.trackUAEvent("generatelink", arg);
        } catch (Exception e) {
            YLog.i(TAG, e);
        }

    }

    @Override
    public void logInviteAppsFlyerWithEventData(String parameter, String unityObject, String unityMethod) {
        // Same flow as generateInviteUrlWithLinkGenerator, tracked under the event name logInvite.
        YLog.i(TAG, "logInviteAppsFlyerWithEventData");
        UnityFlag.UnitySend.setObjectName(unityObject);
        UnityFlag.UnitySend.setMethodName(unityMethod);

        try {
            JSONObject jsonObject = new JSONObject(parameter);
            Iterator<String> iterator = jsonObject.keys();
            HashMap<String, Object> arg = new HashMap<>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                arg.put(key, jsonObject.get(key));
            }
            Yodo1Analytics.trackUAEvent("logInvite", arg);
        } catch (Exception e) {
            YLog.i(TAG, e);
        }
    }

    @Override
    public void validateInAppPurchase(String publicKey, String signature, String purchaseData, String price, String currency) {
        YLog.i(TAG, "validateInAppPurchase");
        // Forwards the receipt fields directly with an empty extra-parameter map; price stays a
        // string.
        Yodo1Analytics.onValidateInAppPurchase(publicKey, signature, purchaseData, price, currency, Collections.<String, String>emptyMap());
    }

}
