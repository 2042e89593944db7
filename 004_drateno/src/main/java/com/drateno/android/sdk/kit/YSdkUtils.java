/*
 * Resolves SDK identity and build settings from manifest metadata and from the raw config loaded
 * by YPropertiesUtils, and caches each one in a volatile static string. While a value is still
 * empty it is looked up again on every call, so a failed lookup is retried; once it is non-empty
 * it is kept. Lookups that use the config return null until YPropertiesUtils.initProperties has
 * run.
 */
package com.drateno.android.sdk.kit;

import android.content.Context;
import android.text.TextUtils;

public class YSdkUtils {
    private static volatile String sdkVersion = "";
    private static volatile String publishCode = "";
    private static volatile String channelCode = "";
    private static volatile String sdkType = "";
    private static volatile String projectOrient = "";
    private static volatile String sdkMode = "";
    private static volatile String mainClassName = "";
    private static volatile String sdkCode = "";

    public static String getSdkVersion(Context context) {
        // Manifest metadata is tried first and the config file is the fallback; getChannelCode
        // uses the opposite order.
        if (TextUtils.isEmpty(sdkVersion)) {
            sdkVersion = YAppUtils.getMetedataStr(context, "Yodo1SDKVersion");//获取SDK版本
        }

        if (TextUtils.isEmpty(sdkVersion)) {
            sdkVersion = YPropertiesUtils.getInstance().getBasicConfigValue("Yodo1SDKVersion");
        }
        return sdkVersion;
    }

    public static String getPublishCode(Context context) {
        if (TextUtils.isEmpty(publishCode)) {
            // publishCode, sdkCode, projectOrient and sdkMode come only from the config file.
            publishCode = YPropertiesUtils.getInstance().getBasicConfigValue("CHANNEL_CODE_PUBLISH");
        }
        return publishCode;
    }

    public static String getChannelCode(Context context) {
        if (TextUtils.isEmpty(channelCode)) {
            channelCode = YPropertiesUtils.getInstance().getBasicConfigValue("CHANNEL_CODE");
        }


        // If the config gives null or empty, manifest metadata is tried instead.
        if (TextUtils.isEmpty(channelCode)) {
            channelCode = YAppUtils.getMetedataStr(context, "Yodo1ChannelCode");
        }


        return channelCode;
    }

    public static String getSdkCode(Context context) {
        if (TextUtils.isEmpty(sdkCode)) {
            sdkCode = YPropertiesUtils.getInstance().getBasicConfigValue("sdk_code");
        }
        return sdkCode;
    }

    public static String getProjectOrient(Context context) {
        if (TextUtils.isEmpty(projectOrient)) {
            projectOrient = YPropertiesUtils.getInstance().getBasicConfigValue("thisProjectOrient");
        }
        return projectOrient;
    }

    public static String getSdkType(Context context) {
        if (TextUtils.isEmpty(sdkType)) {
            sdkType = YAppUtils.getMetedataStr(context, "Yodo1SDKType");
        }


        if (TextUtils.isEmpty(sdkType)) {
            sdkType = YPropertiesUtils.getInstance().getBasicConfigValue("Yodo1SDKType");
        }

        return sdkType;
    }

    public static String getSdkMode() {
        if (TextUtils.isEmpty(sdkMode)) {
            sdkMode = YPropertiesUtils.getInstance().getBasicConfigValue("drateno_sdk_mode");
        }
        return sdkMode;
    }

    public static String getMainClassName(Context context) {
        if (TextUtils.isEmpty(mainClassName)) {
            // The fallback is nested here, so the config is read only when metadata is empty in
            // this same call.
            mainClassName = YAppUtils.getMetedataStr(context, "DRATENO_MAIN_CLASS");

            if (TextUtils.isEmpty(mainClassName)) {
                mainClassName = YPropertiesUtils.getInstance().getBasicConfigValue("mainClassName");
            }
        }
        return mainClassName;
    }
}
