/*
 * Gives game code one static entry point for device, app, channel, locale, link and cache queries
 * and actions. Most methods take the current Activity from the Yodo1Builder singleton and pass it
 * to a kit or helper class, so that activity must be set before these calls are made. Some methods
 * return early when the activity is null, while others pass it on unchecked. Shared state lives
 * outside this class: shared preferences hold the language and the stored links, and one
 * YCacheUtils instance holds the runtime key/value pairs.
 */
package com.drateno.android.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.helper.Yodo1PayHelper;
import com.drateno.android.sdk.helper.Yodo1UIHelper;
import com.drateno.android.sdk.kit.JsonUtils;
import com.drateno.android.sdk.kit.YAppUtils;
import com.drateno.android.sdk.kit.YCacheUtils;
import com.drateno.android.sdk.kit.YDeviceUtils;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YPropertiesUtils;
import com.drateno.android.sdk.kit.YSdkUtils;
import com.drateno.android.sdk.kit.YSharedPreferences;
import com.drateno.android.sdk.utils.YPrivacyUtils;
import com.drateno.android.sdk.utils.Yodo1LocaleUtils;
import com.drateno.android.sdk.view.Yodo1WebActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class Yodo1GameUtils {
	private static final String TAG = "[Yodo1GameUtils]";

	/**
	 * get device id
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getDeviceId(Context ctx) {
		YLog.d(TAG, "call Yodo1GameUtils getDeviceId ...");
		return YDeviceUtils.getDeviceId(ctx);
	}

	/**
	 * Get the user identity ID for payment SDK
	 * 
	 * @return userId
	 */
	public static String getUserId() {
		YLog.d(TAG, "call Yodo1GameUtils getUserId ...");
		// The id comes from the payment helper for the builder's current activity, not for a
		// context given by the caller.
		return Yodo1PayHelper.getInstance().getUserId(Yodo1Builder.getInstance().getActivity());
	}

	/**
	 * Reads a basic config value, falling back to the app metadata; returns "null" if neither is set
	 */
	public static String getConfigParameter(String key) {
		YLog.d(TAG, "call getConfigParameter key:" + key);
		// Lookup order is basic config first, then manifest metadata. An empty string counts as
		// missing at each step, so a config value of "" falls through to the metadata.
		String value = YPropertiesUtils.getInstance().getBasicConfigValue(key);
		if (TextUtils.isEmpty(value)) value = YAppUtils.getMetedataStr(Yodo1Builder.getInstance().getActivity(), key);
		// With neither source set, the result is the four-letter text "null" rather than Java
		// null, so callers must compare against that string.
		return TextUtils.isEmpty(value) ? "null" : value;
	}

	/**
	 * Get the channel code
	 * 
	 * @return:
	 */
	public static String getChannelCode() {
		Activity activity = Yodo1Builder.getInstance().getActivity();
		return YSdkUtils.getChannelCode(activity);
	}

	/**
	 * Obtain the publish channel code
	 * 
	 * @return:
	 */
	public static String getPublishChannelCode() {
		Activity activity = Yodo1Builder.getInstance().getActivity();
		return YSdkUtils.getPublishCode(activity);
	}

	/**
	 * get App version
	 * 
	 * @return:
	 */
	public static String getVersionName() {
		Activity activity = Yodo1Builder.getInstance().getActivity();
		return YAppUtils.getVersionName(activity);
	}

	/**
	 * Open the app's store review page
	 */
	public static void openReviewPage() {
		YLog.d(TAG, "call Yodo1GameUtils openReviewPage ...");
		Activity activity = Yodo1Builder.getInstance().getActivity();
		if (activity == null) return;

		try {
			String packageName = YAppUtils.getPackageName(activity);
			Uri uri = Uri.parse("market://details?id=" + packageName);
			// The store app that shows market links opens it; the game itself shows none.
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			// FLAG_ACTIVITY_NEW_TASK starts the store page in its own task instead of on top of
			// the game's task.
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(goToMarket);
		} catch (Exception e) {
			// If no installed app handles market: URIs, startActivity throws. The exception is
			// only logged, so the caller gets no sign that the page did not open.
			YLog.d("openReviewPage", e);
		}
	}

	/**
	 * Obtain the location information
	 * 
	 * @return:
	 */
	public static String getCountryCode() {
		Activity activity = Yodo1Builder.getInstance().getActivity();
		String country = YDeviceUtils.getCountryCode(activity);
		YLog.d(TAG, "call Yodo1GameUtils getCountryCode: " + country);
		return country;
	}

	/**
	 * set language for the app
	 * 
	 * @param:
	 */
	public static void setLocalLanguage(Context context, String language) {
		YLog.d(TAG, "call Yodo1Game saveSelectLanguage ... : " + language);
		// The language is stored and applied only when needUpdateLocale approves, so saving and
		// updating happen together or not at all.
		if (Yodo1LocaleUtils.needUpdateLocale(context, language)) {
			YSharedPreferences.put(context, Yodo1LocaleUtils.LOCALE_LANGUAGE, language);
			Yodo1LocaleUtils.updateLocale(context, language);
		}
	}

	/**
	 * get termsagreement url
	 * 
	 * @return
	 */
	public static String getTermsLink() {
		final Activity activity = Yodo1Builder.getInstance().getActivity();
		// A stored link wins. A missing or empty one falls back to the default terms link from
		// YPrivacyUtils.
		String link = YSharedPreferences.getString(activity, Yodo1UIHelper.TERMSAGREEMENT_LINK);
		YLog.d(TAG, "call Yodo1GameUtils getTermsLink: " + link);
		if (!TextUtils.isEmpty(link)) return link;
		return YPrivacyUtils.getTermsLicense(activity);
	}

	/**
	 * get ploicyagreement url
	 * 
	 * @return
	 */
	public static String getPolicyLink() {
		final Activity activity = Yodo1Builder.getInstance().getActivity();
		// Without an activity, the result is an empty string and neither preferences nor defaults
		// are read.
		if (activity == null) return "";

		String link = YSharedPreferences.getString(activity, Yodo1UIHelper.PLOICYAGREEMENT_LINK);
		YLog.d(TAG, "call Yodo1GameUtils getPolicyLink: " + link);
		if (!TextUtils.isEmpty(link)) return link;
		return YPrivacyUtils.getPrivacyLicense(activity);
	}

	/**
	 * open web page
	 * 
	 * @param:
	 */
	public static void openWebPage(String url, String mapsJson) {
		Activity activity = Yodo1Builder.getInstance().getActivity();
		YLog.d(TAG, "call Yodo1GameUtils openWebPage: " + url + " maps:" + mapsJson);
		if (activity == null) return;
		// This is an explicit intent to the in-app web activity, with the page address carried in
		// the "url" extra.
		Intent intent = new Intent(activity, Yodo1WebActivity.class);
		intent.putExtra("url", url);

		Map<String, String> maps = new HashMap<>();
		try {
			// Each JSON value is turned into text with toString, so a number 3 becomes "3" and a
			// nested object becomes its JSON text. If parsing fails, the error is logged and the
			// page still opens with only the url extra.
			JSONObject jsonObject = JsonUtils.toJSONObject(mapsJson);
			for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
				String key = iterator.next();
				maps.put(key, jsonObject.get(key).toString());
			}
		} catch (Exception e) {
			YLog.d(TAG, e);
		}

		// Extras are added after "url", so a JSON key named "url" replaces the address passed in.
		Set<String> strings = maps.keySet();
		for (String key : strings) {
			intent.putExtra(key, maps.get(key));
		}

		// There is no try/catch here, so a failure from startActivity reaches the caller.
		activity.startActivity(intent);
	}

	/**
	 * open web page
	 * 
	 * @param url
	 */
	public static void openWebPage(String url) {
		YLog.d(TAG, "call Yodo1GameUtils openWebPage ...");
		Activity activity = Yodo1Builder.getInstance().getActivity();
		if (activity == null) return;

		// A null or empty url does nothing. Otherwise ACTION_VIEW lets the system pick a handler
		// for the address.
		if (!TextUtils.isEmpty(url)) {
			try {
				Intent goToWeb = new Intent(Intent.ACTION_VIEW);
				goToWeb.setData(Uri.parse(url));
				goToWeb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(goToWeb);
			} catch (Exception e) {
				YLog.d(TAG, e);
			}
		}
	}

	/**
	 * save info to the runtime cache
	 * 
	 * @param:
	 */
	public static void saveToNativeRuntime(String key, String value) {
		YLog.d(TAG, "call Yodo1GameUtils saveToNativeRuntime,key:" + key + " value:" + value);
		// Values are stored in the shared YCacheUtils instance, which is the same store
		// getNativeRuntime reads from.
		YCacheUtils.getInstanche().put(key, value);
	}

	/**
	 * get data from CACHE
	 * 
	 * @return:
	 */
	public static String getNativeRuntime(String key) {
		YLog.d(TAG, "call Yodo1GameUtils getNativeRuntime: " + key);
		return YCacheUtils.getInstanche().getAsString(key);
	}

	/**
	 * Treats every channel other than GooglePlay as Chinese mainland
	 */
	public static boolean IsChineseMainland() {
		Activity activity = Yodo1Builder.getInstance().getActivity();

		YLog.d(TAG, "call Yodo1GameUtils IsChineseMainland,Android不提供确切的判断结果");
		// Only the channel code decides the result. "GooglePlay" in any letter case gives false,
		// and every other code, including null, gives true.
		return !"GooglePlay".equalsIgnoreCase(YSdkUtils.getChannelCode(activity));
	}

}
