/*
 * Forwards the host SDK's analytics adapter callbacks to YTrack and starts Yodo1Sensor alongside
 * YTrack at startup. That startup happens in onApplicationCreate only when the stored privacy flag
 * is true, and in onActivityCreate unconditionally. onEvent, login(String), userSet, logout and
 * getDeviceIdentifiers act only when isDefaultTD is true, while login(User) acts on any non-null
 * user.
 */
package com.drateno.plugin.dmp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.thinkingdata.analytics.TDAnalytics;

import com.drateno.android.dmp.AdapterAnalyzeBase;
import com.drateno.android.sdk.YTrack;
import com.drateno.android.sdk.Yodo1Sensor;
import com.drateno.android.sdk.base.Yodo1BaseApplication;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YSharedPreferences;
import com.drateno.sdk.adapter.entity.User;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stateless adapter that forwards everything to YTrack and starts Yodo1Sensor beside it. Unlike
 * Yodo1AnalyticsForThinking, it has no initialized check and acts when isDefaultTD is true.
 */
public class Yodo1AnalyticsForThinkingData extends AdapterAnalyzeBase {

    private static final String TAG = "[Yodo1AnalyticsForThinkingData]";

    public String getSdkVersion() {
        return getAdapterVersion();
    }

    public String getAdapterVersion() {
        return TDAnalytics.getSDKVersion();
    }

    public String getAnalyzeCode() {
        return "ThinkingData";
    }

    @Override
    public void onApplicationCreate(Application application) {
        // YTrack and Yodo1Sensor start here only after the privacy dialog was agreed;
        // onActivityCreate calls both init methods whatever the flag holds.
        boolean isAgreePolicy = YSharedPreferences.getBoolean(application,
                "YODO1Splash_PRIVACY_DIALOG_AGREED");
        if (isAgreePolicy) {
            YTrack.init(application);
            Yodo1Sensor.init(application);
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
        // testInit runs only when debug logging is off, and both init calls follow on every
        // activity create.
        if (!YLog.isOnDebug()) {
            Yodo1BaseApplication.testInit(activity);
        }
        YTrack.init(activity);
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
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityNewIntent(Activity activity, Intent intent) {

    }

    //发送事件
    @Override
    public void onEvent(Context context, String eventId, HashMap<String, Object> readEventParams, boolean isDefaultTD) {
        YLog.i(TAG, "onEvent:" + eventId + " param:" + readEventParams + " isDefaultTD:" + isDefaultTD);
        // With isDefaultTD false the event is only logged; a null parameter map becomes an empty
        // JSON object, so the event still goes out with no properties.
        if (isDefaultTD) {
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
        if (isDefaultTD) {
            YTrack.login(peerId);
        }
    }

    @Override
    public void login(User user) {
        YLog.i(TAG, "login user:" + user);
        // A null user is ignored entirely; an empty player id skips the YTrack login, but the
        // profile below is still sent.
        if (user != null) {
            if (!TextUtils.isEmpty(user.getPlayerId())) {
                YTrack.login(user.getPlayerId());
            }
            try {
                // The user's JSON form is parsed into a JSONObject so its keys can be pruned
                // before profileSet; if parsing throws, the catch logs it and no profile is sent.
                JSONObject jsonObject = new JSONObject(user.toJson());
                Iterator<String> iterator = jsonObject.keys();
                // 去掉空值和0值的属性
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object val = jsonObject.get(key);
                    if (val == JSONObject.NULL || val == Integer.valueOf(0) || "".equals(val)) {
                        iterator.remove();
                    }
                }
                YLog.i(TAG, "login2 user:" + user);
                // The pruned object, not the raw user, is what profileSet receives.
                YTrack.profileSet(jsonObject);
            } catch (Exception e) {
                YLog.i(TAG, e);
            }
        }
    }

    @Override
    public void userSet(Context context, HashMap<String, Object> properties, boolean isDefaultTD) {
        YLog.i(TAG,  "userSet values:" + properties + " isDefaultTD" + isDefaultTD);
        // A null map becomes empty, so an empty profileSet is sent when isDefaultTD is true.
        if (properties == null) {
            properties = new HashMap<>();
        }
        if (isDefaultTD) {
            JSONObject jsonObject = new JSONObject(properties);
            YTrack.profileSet(jsonObject);
        }
    }

    @Override
    public void logout(boolean isDefaultTD) {
        YLog.i(TAG, "logout" + ",isDefaultTD:" + isDefaultTD);
        if (isDefaultTD) {
            YTrack.loginOut();
        }
    }

    @Override
    public Map<String, String> getDeviceIdentifiers(boolean isDefaultTD) {
        YLog.i(TAG, "getDeviceIdentifiers" + ",isDefaultTD:" + isDefaultTD);
        Map<String, String> ids = new HashMap<>();
        // The map stays empty unless isDefaultTD is true; then YTrack's anonymous id goes under
        // td_distinct_id and its device id under td_device_id.
        if (isDefaultTD) {
            ids.put("td_distinct_id", YTrack.getAnonymousId());
            ids.put("td_device_id", YTrack.getDeviceId());
        }
        return ids;
    }
}
