/*
 * Wraps ThinkingAnalyticsSDK. init builds a TDConfig from the given address and app id, creates
 * the shared SDK instance, then registers super properties and auto-tracked event types. The sdk
 * field doubles as the initialized flag. It stays null whenever init returns early, and every
 * public method checks it, so nothing reaches the SDK before a successful init. track and
 * profileSet also reject null or empty input, and catch and log SDK exceptions instead of throwing
 * them.
 */
package com.drateno.android.sdk;

import android.content.Context;
import android.text.TextUtils;

import cn.thinkingdata.analytics.TDConfig;
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK;

import com.drateno.android.sdk.kit.YAppUtils;
import com.drateno.android.sdk.kit.YDeviceUtils;
import com.drateno.android.sdk.kit.YEncodeUtil;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YSdkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class YTrackHelper {

    private static final String TAG_HELPER = "[Yodo1ThinkingDataHelper]";
    private static final String TA_DEVICE_ID = "device_id";
    private static final String TA_CHANNEL_CODE = "channel_code";
    private static final String TA_GAME_KEY = "gameKey";
    private static final String TA_SDK_VERSION = "sdkVersion";
    private static final String TA_PUBLISH_CHANNEL_CODE = "publishChannelCode";
    private static final String TA_SIGNATURE_SHA1 = "signature_sha1";

    private ThinkingAnalyticsSDK sdk;
    private static YTrackHelper instance;

    public static YTrackHelper getInstance() {
        if (instance == null) {
            instance = new YTrackHelper();
        }
        return instance;
    }

    /**
     * Attaches the device id, channel codes, game key, SDK version and signing hash to every event
     * as super properties, and identifies the user by the device id.
     */
    private void registerSuperProperties(Context context) {
        YLog.i(TAG_HELPER, "registerSuperProperties is called.");
        try {
            JSONObject sup = new JSONObject();
            String deviceId = YDeviceUtils.getDeviceId(context);
            // A JSONException from any put skips the remaining puts, but the fields added before
            // it are still registered below.
            try {
                sup.put(TA_DEVICE_ID, deviceId);
                sup.put(TA_CHANNEL_CODE, YSdkUtils.getChannelCode(context));
                sup.put(TA_GAME_KEY, Yodo1Builder.getInstance().getGameAppkey());
                sup.put(TA_SDK_VERSION, YSdkUtils.getSdkVersion(context));
                sup.put(TA_PUBLISH_CHANNEL_CODE, YSdkUtils.getPublishCode(context));
                sup.put(TA_SIGNATURE_SHA1, YEncodeUtil.sha(context));
            } catch (JSONException e) {
                YLog.i(TAG_HELPER, e);
            }
            // setSuperProperties and identify run even after a failed put. Any other exception
            // skips both calls and is only logged.
            sdk.setSuperProperties(sup);
            sdk.identify(deviceId);
            YLog.i(TAG_HELPER, "setSuperProperties done,sp:" + sup);
        } catch (Exception e) {
            YLog.i(TAG_HELPER, e);
        }

        // Auto-tracking sits outside the try, so it is enabled even when registering super
        // properties failed.
        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);
        sdk.enableAutoTrack(eventTypeList);

    }

    /**
     * 初始化
     *
     * @param serverUrl SDK 上报数据的地址
     * @param appId     项目的 APP ID
     */
    public void init(Context context, String serverUrl, String appId) {
        if (isInitialized()) {
            YLog.i(TAG_HELPER, "禁止多次初始化,不启动");
            return;
        }
        // Only the main process, whose name equals the package name, initializes. A process woken
        // in the background, or a child process, returns with sdk still null, so every call in
        // that process is ignored.
        String processName = YAppUtils.getCurrentProcessName(context);
        String packageName = YAppUtils.getPackageName(context);
        if (!TextUtils.equals(processName, packageName)) {
            YLog.i(TAG_HELPER, "app被后台唤醒或者子进程启动,进程名称:" + processName);
            return;
        }
        YLog.i(TAG_HELPER, "Initialize ThinkingData SDK with AppKey:" + appId + " serverURL:" + serverUrl);
        TDConfig config = TDConfig.getInstance(context, appId, serverUrl);

        config.setTrackOldData(true);

        // When YLog debug logging is on, the SDK runs in DEBUG mode with its track log enabled.
        // Otherwise it runs in NORMAL mode without the log.
        if (YLog.isOnDebug()) {
            config.setMode(TDConfig.ModeEnum.DEBUG);
            ThinkingAnalyticsSDK.enableTrackLog(true);
        } else {
            config.setMode(TDConfig.ModeEnum.NORMAL);
            ThinkingAnalyticsSDK.enableTrackLog(false);
        }
        // Multi-process mode is off, in line with the main-process-only check above.
        config.setMutiprocess(false);
        sdk = ThinkingAnalyticsSDK.sharedInstance(config);
        registerSuperProperties(context);
    }

    public boolean isInitialized() {
        return sdk != null;
    }

    public void track(String eventId, JSONObject properties) {
        try {
            // Events with an empty name or null properties are logged and dropped rather than
            // sent.
            if (isInitialized() && !TextUtils.isEmpty(eventId) && properties != null) {
                sdk.track(eventId, properties);
            } else {
                YLog.i(TAG_HELPER, "eventId is null or properties is null ");
            }
        } catch (Exception e) {
            YLog.i(TAG_HELPER, "track Exception e: " + e.getMessage());
        }
    }

    /**
     * 用户属性设置
     *
     * @param profile 用户属性
     */
    public void profileSet(JSONObject profile) {

        try {
            if (isInitialized() && profile != null) {
                sdk.user_set(profile);
            } else {
                YLog.i(TAG_HELPER, "profileSet fail : properties is null  ");
            }
        } catch (Exception e) {
            YLog.i(TAG_HELPER, " profileSet  Exception e : " + e.getMessage());
        }
    }


    /**
     * 获取匿名ID
     *
     * @return ThinkingData匿名ID
     */
    public String getAnonymousId() {
        // Returns null before init instead of touching the SDK.
        if (isInitialized()) {
            return sdk.getDistinctId();
        }
        return null;
    }

    public String getDeviceId() {
        if (isInitialized()) {
            return sdk.getDeviceId();
        }
        return null;
    }

    /**
     * 透传登录ID
     *
     * @param loginId 用户帐号ID
     */
    public void login(String loginId) {
        // The account id is passed through unchanged. Before init the call is silently ignored.
        if (isInitialized()) {
            sdk.login(loginId);
        }
    }

    /**
     * 透传登出登录ID
     */
    public void loginOut() {
        if (isInitialized()) {
            sdk.logout();
        }

    }

}
