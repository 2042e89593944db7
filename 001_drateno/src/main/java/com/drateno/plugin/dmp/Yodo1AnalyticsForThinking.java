/*
 * Bridges the host SDK's analytics adapter callbacks to one ThinkingData SDK instance held in
 * analyticsSdk. initThinking creates that instance once. It is reached from onApplicationCreate
 * only when the stored privacy flag is set, and from onActivityCreate without that check. A
 * non-null analyticsSdk is what isInitialized tests, and onEvent, login, userSet, logout and
 * getDeviceIdentifiers all return early until it is set. Four of them act only when isDefaultTD is
 * false, userSet acts only when it is true, and onEvent sends through YTrack rather than through
 * the instance.
 */
package com.drateno.plugin.dmp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.thinkingdata.analytics.TDAnalytics;
import cn.thinkingdata.analytics.TDAnalyticsAPI;
import cn.thinkingdata.analytics.TDConfig;
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK;

import com.drateno.android.dmp.AdapterAnalyzeBase;
import com.drateno.android.sdk.YTrack;
import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.base.Yodo1BaseApplication;
import com.drateno.android.sdk.kit.YAppUtils;
import com.drateno.android.sdk.kit.YDeviceUtils;
import com.drateno.android.sdk.kit.YEncodeUtil;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YPropertiesUtils;
import com.drateno.android.sdk.kit.YSdkUtils;
import com.drateno.android.sdk.kit.YSharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Yodo1AnalyticsForThinking extends AdapterAnalyzeBase {
    private static final String TAG = "[Yodo1AnalyticsForThinking]";
    /**
     * Stays null until initThinking gets past its appId check, and is never reset afterwards, so
     * every later initThinking call returns at its first guard.
     */
    private ThinkingAnalyticsSDK analyticsSdk;

    public String getSdkVersion() {
        return getAdapterVersion();
    }

    public String getAdapterVersion() {
        return TDAnalytics.getSDKVersion();
    }

    public String getAnalyzeCode() {
        return "Thinking";
    }

    @Override
    public void onApplicationCreate(Application application) {
        // Initialization happens here only if the privacy-dialog-agreed flag was stored as true;
        // otherwise it waits for onActivityCreate, which calls initThinking without reading the
        // flag.
        boolean isAgreePolicy = YSharedPreferences.getBoolean(application,
                "YODO1Splash_PRIVACY_DIALOG_AGREED");
        if (isAgreePolicy) {
            initThinking(application);
        }
    }

    @Override
    public void onSplashOnCreate(Activity activity) {

    }

    @Override
    public void onSplashNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onSplashRestart(Activity activity) {

    }

    @Override
    public void onActivityCreate(Activity activity) {
        // testInit runs only when debug logging is off; initThinking follows either way and
        // returns early if an earlier call already created the instance.
        if (!YLog.isOnDebug()) {
            Yodo1BaseApplication.testInit(activity);
        }
        initThinking(activity);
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
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityNewIntent(Activity activity, Intent intent) {

    }

    //发送事件
    @Override
    public void onEvent(Context context, String eventId, HashMap<String, Object> readEventParams, boolean isDefaultTD) {
        YLog.i(TAG, "onEvent:" + eventId + " param:" + readEventParams + " isDefaultTD:" + isDefaultTD);
        // Events arriving before initialization are dropped, not queued for later.
        if (!isInitialized()) {
            return;
        }
        // The event goes out through YTrack, not analyticsSdk; a null parameter map becomes an
        // empty JSON object, so the event is still sent with no properties.
        if (!isDefaultTD) {
            JSONObject eventParams;
            if (readEventParams != null) {
                eventParams = new JSONObject(readEventParams);
            } else {
                eventParams = new JSONObject();
            }
            YTrack.track(eventId, eventParams);
        }
    }

    @Override
    public void login(String peerId, boolean isDefaultTD) {
        YLog.i(TAG, "login accountId:" + peerId + " isDefaultTD" + isDefaultTD);
        if (!isInitialized()) {
            return;
        }
        if (!isDefaultTD) {
            // Third-party sharing is enabled again after the account switch, with the same flag
            // value that initThinking also sets.
            analyticsSdk.login(peerId);
            analyticsSdk.enableThirdPartySharing(4);
        }
    }

    @Override
    public void userSet(Context context, HashMap<String, Object> properties, boolean isDefaultTD) {
        YLog.i(TAG, "userSet values:" + properties + " isDefaultTD" + isDefaultTD);
        // The null map is replaced before the init check, so an initialized adapter sends an empty
        // user_set rather than failing on null.
        if (properties == null) {
            properties = new HashMap<>();
        }
        if (!isInitialized()) {
            return;
        }
        // This branch runs when isDefaultTD is true, the opposite polarity of the guards in
        // onEvent, login, logout and getDeviceIdentifiers.
        if (isDefaultTD) {
            JSONObject jsonObject = new JSONObject(properties);
            analyticsSdk.user_set(jsonObject);
        }
    }

    @Override
    public void logout(boolean isDefaultTD) {
        YLog.i(TAG, "logout" + ",isDefaultTD:" + isDefaultTD);
        if (!isInitialized()) {
            return;
        }
        if (!isDefaultTD) {
            analyticsSdk.logout();
        }
    }

    @Override
    public Map<String, String> getDeviceIdentifiers(boolean isDefaultTD) {
        // The map is returned empty when the SDK is not yet initialized or when isDefaultTD is
        // true; otherwise it holds the two ThinkingData identifiers under td_ keys.
        Map<String, String> ids = new HashMap<>();
        if (!isInitialized()) {
            return ids;
        }
        if (!isDefaultTD) {
            ids.put("td_distinct_id", analyticsSdk.getDistinctId());
            ids.put("td_device_id", analyticsSdk.getDeviceId());
        }
        return ids;
    }

    private void initThinking(Context context) {
        YLog.i(TAG, "init");
        // Two guards apply: any call after a successful one returns at once, and a call from a
        // process whose name differs from the package name, such as a background-woken or child
        // process, returns without initializing.
        if (isInitialized()) {
            YLog.i(TAG, "禁止多次初始化,不启动");
            return;
        } else {
            String processName = YAppUtils.getCurrentProcessName(context);
            if (!TextUtils.equals(processName, YAppUtils.getPackageName(context))) {
                YLog.i(TAG, "app被后台唤醒或者子进程启动,进程名称:" + processName);
                return;
            }
        }
        String serverURL = getServerUrl(context);
        String appID = YPropertiesUtils.getInstance().getBasicConfigValue("dmp_key_ThinkingAppId");
        YLog.i(TAG, "Initialize new ThinkingDataSDK with appId:" + appID + " serverURL:" + serverURL);

        //appId不能为空
        if (TextUtils.isEmpty(appID)) {
            YLog.e(TAG, "dmp_key_ThinkingAppId is null,return.");
            return;
        }

        // With no appId nothing is created, analyticsSdk stays null and every forwarding method
        // keeps returning early, while a later lifecycle call tries again.
        TDConfig thinkAPIconfig = TDConfig.getInstance(context, appID, serverURL);
        // Debug logging selects the SDK's DEBUG mode and turns its log output on; otherwise NORMAL
        // mode with logging off.
        if (YLog.isOnDebug()) {
            //debug模式
            thinkAPIconfig.setMode(TDConfig.ModeEnum.DEBUG);
            TDAnalytics.enableLog(true);
        } else {
            thinkAPIconfig.setMode(TDConfig.ModeEnum.NORMAL);
            TDAnalytics.enableLog(false);
        }

        //设置不采集多进程的数据
        thinkAPIconfig.setMutiprocess(false);
        //TD初始化方法
        TDAnalytics.init(thinkAPIconfig);
        // The instance is looked up by the config's name only after TDAnalytics.init. Because it
        // is assigned here, before super properties are set, isInitialized is already true even if
        // the later steps fail.
        analyticsSdk = TDAnalyticsAPI.getInstance(thinkAPIconfig.getName());

        // 注册公共事件属性
        YLog.i(TAG, "registerSuperProperties.");
        // The outer catch covers failures outside the JSON puts, such as reading the device id,
        // and skips super properties without stopping the rest of initialization.
        try {
            JSONObject sp = new JSONObject();
            String deviceId = YDeviceUtils.getDeviceId(context);
            // All puts share one try, so if one throws, the properties already added stay in sp
            // and are still registered below.
            try {
                sp.put("device_id_suit", deviceId);
                sp.put("channel_code", YSdkUtils.getChannelCode(context));
                sp.put("gameKey", Yodo1Builder.getInstance().getGameAppkey());
                sp.put("sdk_version_suit", YSdkUtils.getSdkVersion(context));
                sp.put("publish_channel_code", YSdkUtils.getPublishCode(context));
                sp.put("signature_sha1", YEncodeUtil.sha(context));
            } catch (JSONException e) {
                YLog.i(TAG, e);
            }
            try {
                //仅仅设置静态值
                analyticsSdk.setSuperProperties(sp);
                YLog.i(TAG, "setSuperProperties done,sp:" + sp);
            } catch (Exception e) {
                YLog.i(TAG, e);
            }
        } catch (Exception e2) {
            YLog.i(TAG, e2);
        }
        //启用第三方数据共享
        analyticsSdk.enableThirdPartySharing(4);
        analyticsSdk.enableThirdPartySharing(256);
        //设置自动采集事件
        List<ThinkingAnalyticsSDK.AutoTrackEventType> autoTrackTypList = new ArrayList<>();
        autoTrackTypList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);
        autoTrackTypList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        autoTrackTypList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        autoTrackTypList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        autoTrackTypList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        autoTrackTypList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);
        analyticsSdk.enableAutoTrack(autoTrackTypList);
    }

    private boolean isInitialized() {
        return analyticsSdk != null;
    }
    /**
     * Reads the configured collector URL; when the key is missing or empty, a built-in default
     * address is returned instead.
     */
    private static String getServerUrl(Context context) {
        String serverURl = YPropertiesUtils.getInstance().getBasicConfigValue("dmp_key_ThinkingURL");
        if (TextUtils.isEmpty(serverURl)) {
            //默认上报地址
            serverURl = "https://collector.example/";
        }
        return serverURl;
    }
}
