/*
 * Forwards analytics calls coming from Unity to Yodo1Analytics and answers online-config lookups
 * from YOnlineConfigUtils. Event parameters arrive as a JSON object string and are flattened into
 * a map of string values before forwarding. The plain custom-event call passes the activity held
 * by the Yodo1Builder singleton instead. The methods keep no state of their own, so they can be
 * called in any order.
 */
package com.drateno.android.sdk.unity;

import android.app.Activity;
import android.text.TextUtils;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.onlineconfig.YOnlineConfigUtils;
import com.drateno.android.sdk.open.Yodo1Analytics;
import com.drateno.bridge.interfaces.Yodo1AnalyticsInterface;
import com.drateno.sdk.adapter.entity.User;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Unity bridge for analytics: UnityYodo1Analytics */
public class UnityYodo1Analytics  implements Yodo1AnalyticsInterface {
	
	private static final String TAG = "[UnityYodo1Analytics]";

    @Override
    public void onCustomEvent(String eventName) {
    	YLog.d(TAG, "Unity calls the android onTrack method ...");
    	Activity activity = Yodo1Builder.getInstance().getActivity();
    	Yodo1Analytics.onCustomEvent(activity, eventName);
    }

	/**
	 * Each value is read with getString, which turns non-string values into their text, so
	 * {"level":5,"vip":true} becomes level -> "5" and vip -> "true"; a nested object becomes its
	 * JSON text.
	 */
	public void onCustomEvent(String event, String jsonData) {
		YLog.d(TAG, "Unity calls the android onCustomEvent method ...");
		Map<String, Object> params = new HashMap<String, Object>();
		if (jsonData != null && !jsonData.isEmpty()) {
			try {
				JSONObject json = new JSONObject(jsonData);
				String key = "";
				String value = "1";
				Iterator<String> keys = json.keys();
				while(keys.hasNext()) {
					key = keys.next();
					value = json.getString(key);
					params.put(key, value);
				}
				Yodo1Analytics.onCustomEvent(event, params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Yodo1Analytics.onCustomEvent(event, params);
		}
	}

    @Override
    public void login(String userJson) {
    	YLog.d(TAG, "Unity calls the android login method ...userJson:" + userJson);
    	// The raw JSON string is handed to User.getEntry and the resulting entry is forwarded
    	// unchanged.
    	User entry = User.getEntry(userJson);
    	Yodo1Analytics.login(entry);
    }

	@Override
	public void onCustomEventAppsflyer(String event, String jsonData) {
		YLog.d(TAG, "Unity calls the android onCustomEventAppsflyer method ...");
		Map<String, Object> params = new HashMap<String, Object>();
		// Same flattening as onCustomEvent above; only the target call and the way a parse failure
		// is logged differ.
		if (jsonData != null && !jsonData.isEmpty()) {
			try {
				JSONObject json = new JSONObject(jsonData);
				String key = "";
				String value = "1";
				Iterator<String> keys = json.keys();
				while(keys.hasNext()) {
					key = keys.next();
					value = json.getString(key);
					params.put(key, value);
				}
				Yodo1Analytics.onCustomEventAppsflyer(event, params);
			} catch (JSONException e) {
				YLog.d(TAG, TAG, e);
			}
		} else {
			Yodo1Analytics.onCustomEventAppsflyer(event, params);
		}
	}

	@Override
	public String getStringParams(String key, String defaultValue) {
		YLog.i("Yodo1SDK, Unity call Android --- StringParams ...");
		String value = YOnlineConfigUtils.getYodo1OnlineConfigParams(key);
		// A missing or empty config value falls back to defaultValue.
		return TextUtils.isEmpty(value) ? defaultValue : value;
	}

	@Override
	public boolean getBoolParams(String key, boolean defaultValue) {
		YLog.i("Yodo1SDK, Unity call Android --- getBoolParams ...");
		String value = YOnlineConfigUtils.getYodo1OnlineConfigParams(key);
		// The value is trimmed and lower-cased in the default locale, so " ON " gives true and
		// "Off" gives false; any other text such as "1" or "yes" returns defaultValue.
		if (!TextUtils.isEmpty(value) && ("on").equals(value.trim().toLowerCase(Locale.getDefault()))) {
			return true;
		} else if (!TextUtils.isEmpty(value) && ("off").equals(value.trim().toLowerCase(Locale.getDefault()))){
			return  false;
		}
		return defaultValue;
	}

	@Override
	public void onRechargeRequest(String orderId, String itemId, double currencyAmount, String currencyType, double virtualCurrencyAmount, int paymentType) {
		YLog.i("Yodo1SDK, Unity call Android --- onRechargeRequest ...");
		// Recharge calls map onto the onCharge methods with the same arguments in the same order.
		Yodo1Analytics.onChargeRequest(orderId,itemId,currencyAmount,currencyType,virtualCurrencyAmount,paymentType);
	}

	@Override
	public void onRechargeSuccess(String orderId) {
		YLog.i("Yodo1SDK, Unity call Android --- onRechargeSuccess ...");
		Yodo1Analytics.onChargeSuccess(orderId);
	}

	@Override
	public void onRechargeFail(String orderId) {
		YLog.i("Yodo1SDK, Unity call Android --- onRechargeFail ...");
		Yodo1Analytics.onChargeFail(orderId);
	}

	@Override
	public void validateInAppPurchase(String publicKey, String signature, String purchaseData, String price, String currency) {
		YLog.i("Yodo1SDK, Unity call Android --- validateInAppPurchase ...");
		Yodo1Analytics.onValidateInAppPurchase(publicKey, signature, purchaseData, price, currency);
	}
}
