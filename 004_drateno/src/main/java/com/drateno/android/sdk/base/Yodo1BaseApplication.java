/*
 * Base Application that, in attachBaseContext, installs MultiDex, registers itself with
 * Yodo1Builder, then initializes preferences, properties, HTTP and online config. It checks for
 * debug mode last, because testInit reads online config, properties and preferences, which initSDK
 * must load first.
 */
package com.drateno.android.sdk.base;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.kit.YAppUtils;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YPropertiesUtils;
import com.drateno.android.sdk.kit.YSharedPreferences;
import com.drateno.android.sdk.net.Yodo1HttpManage;
import com.drateno.android.sdk.onlineconfig.Yodo1OnlineConfig;

public class Yodo1BaseApplication extends Application {
    /**
     * Application创建时调用
     */
    public static void initSDK(Context context){
        YSharedPreferences.init(context);
        YPropertiesUtils.getInstance().initProperties(context);
        Yodo1HttpManage.getInstance().initHttp(context);
        Yodo1OnlineConfig.getInstance().initConfig(context);
    }

    /**
     * 打开日志
     */
    public static void testInit(Context context) {
        // Debug mode turns on when any one condition holds: online config marks this as a test
        // device, the debugEnabled property is "1", or the privacy dialog was agreed and the named
        // package is installed.
        boolean isDebugMode =   Yodo1OnlineConfig.getInstance().isTestDevice(context)
                || TextUtils.equals("1", YPropertiesUtils.getInstance().getBasicConfigValue("debugEnabled"))
                || (YSharedPreferences.getBoolean(context, Yodo1Builder.PrivacyDialog) && YAppUtils.isAppInstalled(context,"com.hunter.appinfomonitor"));
        if (isDebugMode) {
            YLog.setDebugMode(true);
            YLog.setOnLog(true);
            // HTTP setup runs again after logging is switched on.
            Yodo1HttpManage.getInstance().initHttp(context);
        }
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed before classes from secondary dex files load, so it comes
        // before any SDK setup.
        MultiDex.install(this);
        Yodo1Builder.getInstance().setApplication(this);
        initSDK(base);
        testInit(base);
    }
}
