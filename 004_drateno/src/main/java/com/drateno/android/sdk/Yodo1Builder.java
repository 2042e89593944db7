/*
 * Process-wide holder for the Application, the current Activity, the game key and the region code.
 * The game key and region code getters fall back in order: the in-memory field, then
 * SharedPreferences read through the current Activity, then local properties. Whichever non-empty
 * value is found is cached, and an empty string is returned when none is found. Setters store the
 * value in memory and persist non-null values through the Activity, so setActivity should run
 * first. Channel codes are read from the Application on every call.
 */
package com.drateno.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.drateno.android.sdk.kit.YPropertiesUtils;
import com.drateno.android.sdk.kit.YSdkUtils;
import com.drateno.android.sdk.kit.YSharedPreferences;

public class Yodo1Builder {
    private static Yodo1Builder instance;
    private Application application;
    private Activity activity;
    private String gameAppkey;
    private String regionCode;//国家代码

    /**
     * Preference key that Yodo1BaseApplication.testInit reads as part of one debug-mode condition.
     */
    public final static String PrivacyDialog = "YODO1Splash_PRIVACY_DIALOG_AGREED";//隐私协议对话框是否已经同意

    private Yodo1Builder() {
    }

    public static Yodo1Builder getInstance() {
        if (instance == null) {
            instance = new Yodo1Builder();
        }
        return instance;
    }


    /**
     * 获取Application
     *
     * @return Application
     */
    public Application getApplication() {
        return application;
    }

    /**
     * 设置Application
     *
     * @param application Application
     */
    public void setApplication(Application application) {
        this.application = application;
    }

    /**
     * 设置当前Activity
     *
     * @param activity Activity
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 获取当前Activity
     *
     * @return Activity
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * 获取游戏App key
     *
     * @return 游戏App key
     */
    public String getGameAppkey() {
        // Example: with nothing in memory or preferences but game_key set in properties, the third
        // lookup returns that value and caches it in the field, so later calls return at this
        // first check.
        if (!TextUtils.isEmpty(gameAppkey)) {
            return gameAppkey;
        }

        gameAppkey = YSharedPreferences.getString(activity, "game_appkey");
        if (!TextUtils.isEmpty(gameAppkey)) {
            return gameAppkey;
        }

        gameAppkey = YPropertiesUtils.getInstance().getBasicConfigValue("game_key");
        if (!TextUtils.isEmpty(gameAppkey)) {
            return gameAppkey;
        }

        // The field may hold an empty or null value here, so the next call repeats all three
        // lookups.
        return "";
    }

    /**
     * 设置游戏App key
     *
     * @param gameAppkey 游戏App key
     */
    public void setGameAppkey(String gameAppkey) {
        // A null key clears the field but leaves the persisted value, so the next getGameAppkey
        // reloads the old stored key.
        this.gameAppkey = gameAppkey;
        if (gameAppkey != null) {
            YSharedPreferences.put(activity, "game_appkey", gameAppkey);
        }
    }

    /**
     * 设置国家代码
     *
     * @param regionCode 国家
     */
    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
        // Same rule as setGameAppkey: a null clears memory only, and getRegionCode will restore
        // the stored value.
        if (regionCode != null) {
            YSharedPreferences.put(activity, "regionCode", regionCode);
        }
    }

    /**
     * 获取渠道号
     *
     * @return channelCode
     */
    public String getChannelCode() {
        return YSdkUtils.getChannelCode(application);
    }

    /**
     * 获取分发渠道号
     *
     * @return publishChannelCode
     */
    public String getPublishChannelCode() {
        return YSdkUtils.getPublishCode(application);
    }

    /**
     * 获取国家代码
     *
     * @return 国家
     */
    public String getRegionCode() {
        // Follows the same three-step lookup as getGameAppkey, using the regionCode keys.
        if (!TextUtils.isEmpty(regionCode)) {
            return regionCode;
        }

        regionCode = YSharedPreferences.getString(activity, "regionCode");
        if (!TextUtils.isEmpty(regionCode)) {
            return regionCode;
        }

        regionCode = YPropertiesUtils.getInstance().getBasicConfigValue("regionCode");
        if (!TextUtils.isEmpty(regionCode)) {
            return regionCode;
        }

        return "";
    }

}
