/*
 * Static entry point for analytics tracking. init reads an online switch. When the switch is on,
 * init resolves a reporting address and an app id and hands them to the shared YTrackHelper. Every
 * other method first checks trackingEnabled, so calls made before init, or with the switch off, do
 * nothing, and the ID getters return null. track also appends report fields using the Activity
 * held by Yodo1Builder before it forwards the event, so that Activity should be set before
 * tracking starts.
 */
package com.drateno.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YPropertiesUtils;
import com.drateno.android.sdk.onlineconfig.YOnlineConfigUtils;
import com.drateno.android.sdk.onlineconfig.Yodo1OnlineConfig;

import org.json.JSONObject;

/**
 * 用于数据采集
 */
public class YTrack {
    private static final String TAG = "[Yodo1ThinkingData]";
    /**
     * The helper singleton is fetched when this class loads, so all YTrack calls share one helper
     * and its sdk state.
     */
    private static final YTrackHelper trackHelper = YTrackHelper.getInstance();
    /**
     * Only init sets this. It becomes true before the app id check, so with an empty app id, calls
     * still pass this gate and are then ignored by the helper's own isInitialized check.
     */
    private static boolean trackingEnabled = false;

    /**
     * With no TD_Switch value the default "on" applies, so tracking stays enabled unless online
     * config says otherwise. The comparison is case-sensitive, so "ON" or any other text counts as
     * off.
     */
    private static boolean isSwitchOn(Context context) {
        String switchStatus = Yodo1OnlineConfig.getInstance().getConfigParam(context, "TD_Switch", "on");
        YLog.i(TAG, "enabled = " + switchStatus);
        return switchStatus.equals("on");
    }

    private static String getConfigUrl(Context context) {
        // The local property is passed as the default for the online TD_ConfigUrl value. The
        // built-in address is used only when that property is empty.
        String defaultValue = YPropertiesUtils.getInstance().getBasicConfigValue("dmp_key_thinkingdata_url");
        if (TextUtils.isEmpty(defaultValue)) {
            defaultValue = "https://c1.example/";
        }
        return Yodo1OnlineConfig.getInstance().getConfigParam(context, "TD_ConfigUrl", defaultValue);
    }

    private static String getAppId(Context context) {
        // Unlike the URL, there is no built-in fallback here. An app id missing from both sources
        // makes init return before the helper starts.
        String defaultValue = YPropertiesUtils.getInstance().getBasicConfigValue("dmp_key_thinkingdata_appId");
        return Yodo1OnlineConfig.getInstance().getConfigParam(context, "TD_AppId", defaultValue);
    }

    /**
     * 初始化
     */
    public static void init(Context context) {
        // The guard tests the helper's state, not trackingEnabled. After an early return, such as
        // an empty app id or a non-main process, a later init call runs the whole sequence again.
        if (trackHelper.isInitialized()) {
            YLog.e(TAG, "SDK have been initialized");
            return;
        }
        YLog.i(TAG, "The init method is called...");

        if (isSwitchOn(context)) {
            trackingEnabled = true;
            YLog.i(TAG, "turn on....");
            String configUrl = getConfigUrl(context);
            String appId = getAppId(context);
            if (TextUtils.isEmpty(appId)) {
                YLog.e(TAG, "TA_APP_ID is null,return.");
                return;
            }
            trackHelper.init(context, configUrl, appId);

        } else {
            trackingEnabled = false;
            YLog.i(TAG, "turn off....");
        }
    }

    /**
     * Track一次性事件
     *
     * @param eventName  事件名
     * @param properties 事件属性
     */
    public static void track(String eventName, JSONObject properties) {
        if (trackingEnabled) {
            YLog.i(TAG, "The track method is called:" + eventName);
            Activity activity = Yodo1Builder.getInstance().getActivity();
            // Report fields are added to the caller's own properties object before sending. The
            // helper drops the event if the name is empty or the properties are null.
            YOnlineConfigUtils.appendReportFields(activity, properties);
            trackHelper.track(eventName, properties);
        }
    }

    /**
     * 用户属性设置
     *
     * @param profile 用户属性
     */
    public static void profileSet(JSONObject profile) {
        if (trackingEnabled) {
            YLog.i(TAG, "The profileSet method is called...");
            trackHelper.profileSet(profile);
        }
    }

    /**
     * 获取匿名ID
     */
    public static String getAnonymousId() {
        // Stays null when tracking is disabled, and the helper also returns null when its SDK was
        // never created.
        String anonymousId = null;
        if (trackingEnabled) {
            YLog.i(TAG, "The getAnonymousId method is called...");
            anonymousId = trackHelper.getAnonymousId();
        }
        return anonymousId;
    }

    /**
     * 获取设备ID
     */
    public static String getDeviceId() {
        String deviceId = null;
        if (trackingEnabled) {
            YLog.i(TAG, "The getDeviceId method is called...");
            deviceId = trackHelper.getDeviceId();
        }
        return deviceId;
    }

    /**
     * 设置玩家ID
     */
    public static void login(String loginId) {
        if (trackingEnabled) {
            YLog.i(TAG, "loginId：" + loginId);
            trackHelper.login(loginId);
        }
    }

    /**
     * 注销玩家ID
     */
    public static void loginOut() {
        if (trackingEnabled) {
            YLog.i(TAG, "The loginOut method is called...");
            trackHelper.loginOut();
        }

    }
}
