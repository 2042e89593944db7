/*
 * Adapts the host SDK's analytics hooks to Yodo1Sensor under the analyze code "ThinkingData".
 * Initialization runs at application start only when the stored privacy flag is true, and again on
 * every activity creation. Payment success, custom events, login and logout become track, login,
 * profileSet and loginOut calls. Most lifecycle and purchase-validation hooks are left empty.
 */
package com.drateno.plugin.dmp.thinkingdata;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drateno.android.dmp.AdapterAnalyzeBase;
import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.Yodo1Sensor;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YSharedPreferences;
import com.drateno.sdk.adapter.entity.ChannelPayInfo;
import com.drateno.sdk.adapter.entity.User;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Yodo1AnalyticsForThinkingData extends AdapterAnalyzeBase {
	private static final String TAG = "[Yodo1AnalyticsForThinkingData] ";

	private static final String ANALYZE_CODE = "ThinkingData";

	@Override
	public String getSdkVersion() {
		// Reports the adapter version as the SDK version, so both return "2.8.1".
		return getAdapterVersion();
	}

	@Override
	public String getAdapterVersion() {
		return "2.8.1";
	}

	@Override
	public String getAnalyzeCode() {
		return ANALYZE_CODE;
	}

	@Override
	public void onApplicationCreate(Application context) {
		// If the stored privacy flag is false or unset, nothing is initialized here, and
		// initialization waits for onActivityCreate.
		if (YSharedPreferences.getBoolean(context,
				Yodo1Builder.PrivacyDialog))
			Yodo1Sensor.init(context);
	}

	@Override
	public void onSplashOnCreate(Activity context) {
	}

	@Override
	public void onSplashNewIntent(Activity splashActivity,
			Intent intent) {
	}

	@Override
	public void onSplashRestart(Activity splashActivity) {

	}

	@Override
	public void onActivityCreate(Activity activity) {
		// Runs on each activity creation without checking the privacy flag.
		Yodo1Sensor.init(activity);

	}

	@Override
	public void onActivityStart(Activity activity) {
	}

	@Override
	public void onActivityResume(Activity activity) {
	}

	@Override
	public void onActivityPause(Activity activity) {
	}

	@Override
	public void onActivityRestart(Activity activity) {
	}

	@Override
	public void onActivityStop(Activity activity) {
	}

	@Override
	public void onActivityDestroy(Activity activity) {
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
	}

	@Override
	public void onActivityNewIntent(Activity activity, Intent intent) {
	}

	public void onChargeSuccess(ChannelPayInfo payInfo) {
		JSONObject properties = new JSONObject();
		// A failed put is only printed, and the event is still tracked with whichever fields were
		// added before the failure.
		try {
			properties.put("product_id", payInfo.getProductId());
			properties.put("order_id", payInfo.getOrderId());
			properties.put("product_name", payInfo.getProductName());
			properties.put("product_price", payInfo.getProductPrice());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Yodo1Sensor.track("product_pay", properties);

	}

	public void onChargeFail(ChannelPayInfo payInfo) {
	}

	@Deprecated
	public void onEventAppsflyer(Context context, String event,
			HashMap<String, Object> param) {
	}

	public void onEvent(Context context, String event,
			HashMap<String, Object> param) {
		YLog.i(TAG, "onEvent:" + event + " param:" + param);
		if (param != null) {
			// A null map becomes an empty JSON object, so track always gets non-null properties.
			Yodo1Sensor.track(event, new JSONObject(param));
		} else {
			Yodo1Sensor.track(event, new JSONObject());
		}
	}

	public void onEvent(Context context, int event, HashMap<String, Object> param) {
		YLog.i(TAG, "onEvent:" + event + " param:" + param);
		if (param != null) {
			// The numeric event id is sent as its decimal string, so 42 is tracked as "42".
			Yodo1Sensor.track("" + event, new JSONObject(param));
		} else {
			Yodo1Sensor.track("" + event, new JSONObject());
		}
	}

	/**
	 * 登录
	 */
	public void login(User user) {
		YLog.i(TAG, "login user:" + user);
		if (user != null) {
			// The player id is optional: without it, login is skipped but the profile is still set
			// below.
			if (!TextUtils.isEmpty(user.getPlayerId())) {
				Yodo1Sensor.login(user.getPlayerId());
			}
			try {
				JSONObject oldJson = new JSONObject(user.toJson());
				// 遍历json属性，如果为空或者null，remove掉
				Iterator<String> it = oldJson.keys();
				while (it.hasNext()) {
					String k = it.next();
					Object v = oldJson.get(k);
					// Drops JSON-null and empty-string values so profileSet receives only
					// filled-in fields.
					if (v == JSONObject.NULL || v == Integer.valueOf(0)
							|| "".equals(v)) {
						// Removes the entry through the iterator rather than the object, so the
						// key walk is not broken mid-loop.
						it.remove();
					}
				}
				YLog.i(TAG, "login2 user:" + user);
				Yodo1Sensor.profileSet(oldJson);
			} catch (Exception e) {
				YLog.d(TAG, e);
			}
		}
	}

	public void logout() {
		YLog.i(TAG, "logout");
		Yodo1Sensor.loginOut();
	}

	@Override
	public void onValidateInAppPurchase(Context context, String publicKey, String signature,
			String purchaseData, String price, String currency, HashMap<String, String> additionalParameters) {

	}
}
