/*
 * Wraps a singleton analytics helper behind static calls that remote switches control. init stores
 * the context and reads the online "TD_Switch" parameter. It resolves the collector URL and app id
 * from basic config, with online overrides, and passes them and a debug flag to the helper. The
 * static enabled flag then gates every public call except init: a disabled call returns early, or
 * returns "" for the two getters. track first merges report fields from online config into the
 * caller's properties before forwarding them.
 */
package com.drateno.android.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YPropertiesUtils;
import com.drateno.android.sdk.onlineconfig.YOnlineConfigUtils;
import com.drateno.android.sdk.onlineconfig.Yodo1OnlineConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Yodo1Sensor {
    private static final String TAG = "[Yodo1ThinkingData] ";

    private static final String DEFAULT_PRODUCTION_URL = "https://collector.example/";
    /**
     * Held statically; its isInitialized result is what makes a repeated init return early.
     */
    private static Yodo1SensorHelper helper = Yodo1SensorHelper.getInstance();
    private static final String KEY_TD_SWITCH = "TD_Switch";
    private static final String KEY_TD_SWITCH_DEBUG_MODE = "TD_Switch_DebugMode";
    private static final String KEY_TD_SERVER_URL = "TD_ConfigUrl";
    private static final String KEY_TD_API_KEY = "TD_AppId";

    private static final String KEY_APP_KEY = "dmp_key_thinkingdata_appId";
    private static final String KEY_APP_URL = "dmp_key_thinkingdata_url";

    /**
     * 是否开启统计功能，由在线参数开关控制
     */
    private static boolean enabled = false;
    /**
     * Set by init and read by every config lookup below, so the private getters and
     * appendReportFields rely on init having run; they use this field, not their context argument.
     */
    private static Context mContext;

    private static boolean isEnabled() {
        // The lookup falls back to "on", so the feature is active unless the online parameter
        // exists with another value; equals is case-sensitive, so "ON" counts as off.
        String switchValue = Yodo1OnlineConfig.getInstance().getConfigParam(mContext, KEY_TD_SWITCH, "on");
        YLog.d(TAG, "The thinkingdata debugMode enabled = " + switchValue);
        return switchValue.equals("on");
    }

    /**
     * 从服务器远程控制配置中获取是否是调试环境
     */
    private static boolean isDebugMode() {
        // Defaults to "off"; only the exact string "on" puts the helper into debug mode.
        String enableDebugMode = Yodo1OnlineConfig.getInstance().getConfigParam(mContext, KEY_TD_SWITCH_DEBUG_MODE, "off");
        return enableDebugMode.equals("on");
    }

    /**
     * 获取基础配置中的serverUrl地址，没有就用默认地址，在线参数可覆盖
     */
    private static String getServerUrl(Context context) {
        // Resolution order: the online "TD_ConfigUrl" wins, else the basic-config value, else the
        // built-in default; an empty basic value and no online entry yield the default.
        String serverUrl = YPropertiesUtils.getInstance().getBasicConfigValue(KEY_APP_URL);
        if (TextUtils.isEmpty(serverUrl)) {
            //没有配置就用默认的
            serverUrl = DEFAULT_PRODUCTION_URL;
        }
        return Yodo1OnlineConfig.getInstance().getConfigParam(mContext, KEY_TD_SERVER_URL, serverUrl);
    }

    /**
     * 获取基础配置中的Api Key，在线参数可覆盖
     */
    private static String getApiKey(Context context) {
        String appId = YPropertiesUtils.getInstance().getBasicConfigValue(KEY_APP_KEY);
        // The fallback is the basic-config app id, which may be empty; init checks the result.
        return Yodo1OnlineConfig.getInstance().getConfigParam(mContext, KEY_TD_API_KEY, appId);
    }

    public static void init(Context context) {
        // Checks the helper rather than the local flag, so an init that stopped at an empty URL or
        // key can run again.
        if (helper.isInitialized()) {
            YLog.e(TAG, "The Yodo1Sensor have been inited,return.");
            return;
        }
        YLog.d(TAG, "The Yodo1Sensor init  method is called...");
        mContext = context;
        if (isEnabled()) {

            // Set before the URL and key checks, so when either is empty this wrapper stays
            // enabled while the helper stays uninitialized and drops each forwarded call with a
            // log.
            enabled = true;
            YLog.d(TAG, "The thinkingdata is turn on....");
            String serverUrl = getServerUrl(context);
            String keyId = getApiKey(context);
            YLog.d(TAG, "serverUrl:" + serverUrl + "  keyId:" + keyId);
            if (TextUtils.isEmpty(serverUrl)) {
                YLog.e(TAG, "ServerUrl is null,return.");
                return;
            }

            if (TextUtils.isEmpty(keyId)) {
                YLog.e(TAG, "TA_APP_ID is null,return.");
                return;
            }
            helper.init(context, serverUrl, keyId, isDebugMode());
        } else {
            enabled = false;
            YLog.d(TAG, "The thinkingdata is turn off....");
        }

    }


    /**
     * Report fields are written into non-null properties; null properties reach the helper, which
     * drops the event.
     */
    public static void track(String eventId, JSONObject properties) {
        if (!enabled) {
            return;
        }
        YLog.d(TAG, "The track method is called...");
        // Mutates the caller's object in place; configured fields overwrite same-named keys the
        // caller set.
        appendReportFields(properties);
        helper.track(eventId, properties);
    }

    public static void profileSet(JSONObject properties) {
        if (!enabled) {
            return;
        }
        YLog.d(TAG, "The profileSet method is called...");
        helper.profileSet(properties);
    }

    public static String getAnonymousId() {
        if (!enabled) {
            // Returns "" rather than null, matching the helper's own result when it is not
            // initialized.
            return "";
        }
        YLog.d(TAG, "The getAnonymousId method is called...");
        return helper.getAnonymousId();
    }

    public static String getDeviceId() {
        if (!enabled) {
            return "";
        }
        YLog.d(TAG, "The getDeviceId method is called...");
        return helper.getDeviceId();
    }

    public static void login(String loginId) {
        if (!enabled) {
            return;
        }
        YLog.d(TAG, "The login method is called...");
        helper.login(loginId);
    }

    public static void loginOut() {
        if (!enabled) {
            return;
        }
        YLog.d(TAG, "The loginOut method is called...");
        helper.loginOut();
    }


    private static void appendReportFields(JSONObject properties) {
        JSONArray jsons = YOnlineConfigUtils.getReportFields(mContext);
        if (jsons == null || properties == null) {
            return;
        }
        for (int i = 0; i < jsons.length(); i++) {
            JSONObject json = null;
            try {
                json = jsons.getJSONObject(i);
                String key = null;
                // An entry without "key", or with an empty key, is skipped; a missing "value" is
                // put as null, which JSONObject.put treats as removing that key.
                if (json.has("key")) {
                    key = json.getString("key");
                }
                String value = null;
                if (json.has("value")) {
                    value = json.getString("value");
                }

                if (!TextUtils.isEmpty(key)) {
                    properties.put(key, value);
                }
            } catch (JSONException e) {
                // A malformed entry, such as one that is not an object, is logged and skipped;
                // later entries still apply.
                YLog.d(TAG, e);
            }
        }
    }

}
