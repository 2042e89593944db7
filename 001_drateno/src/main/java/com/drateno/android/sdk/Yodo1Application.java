/*
 * An Android Application subclass that forwards each application life-cycle callback to two bridge
 * targets, in a fixed order. The games SDK object from Yodo1BridgeUtils.gamesdk() is called first,
 * then Yodo1BridgeUtils' own static hook. Locale handling runs before the bridges are called: the
 * base context is wrapped before attaching, and the locale utility runs again on create and on
 * every configuration change. Any Exception from a bridge is logged and kept inside the life-cycle
 * method. onTerminate forwards to the static hook only.
 */
package com.drateno.android.sdk;

import android.content.Context;
import android.content.res.Configuration;

import com.drateno.android.sdk.base.Yodo1BaseApplication;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.utils.Yodo1LocaleUtils;
import com.drateno.bridge.api.Yodo1BridgeUtils;

public class Yodo1Application extends Yodo1BaseApplication {

    @Override
    protected void attachBaseContext(Context base) {
        // The context is replaced before super.attachBaseContext, so the application's base is the
        // context returned by Yodo1LocaleUtils, and that same context is handed to both bridges.
        base = Yodo1LocaleUtils.attachBaseContext(base);
        super.attachBaseContext(base);
        YLog.i("Yodo1Application", "The attachBaseContextApplication life cycle method is called...");
        // Both forwards share one try block, so an exception from the gamesdk call skips the
        // static hook. Only Exception is caught, so Errors still propagate.
        try {
            Yodo1BridgeUtils.gamesdk().onApplicationAttachBaseContext(this, base);
            Yodo1BridgeUtils.onApplicationAttachBaseContext(this, base);
        } catch (Exception e) {
            YLog.i("Yodo1Application", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        YLog.i("Yodo1Application", "The onCreateApplication life cycle method is called...");
        // This runs after super.onCreate and before either bridge is notified.
        Yodo1LocaleUtils.multiLanguage(this);
        try {
            Yodo1BridgeUtils.gamesdk().onApplicationOnCreate(this);
            Yodo1BridgeUtils.onApplicationOnCreate(this);
        } catch (Exception e) {
            YLog.i("Yodo1Application", e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        YLog.i("Yodo1Application", "The onConfigurationChanged life cycle method is called...");
        // The locale utility runs again on each configuration change, before the bridges receive
        // newConfig.
        Yodo1LocaleUtils.multiLanguage(this);
        try {
            Yodo1BridgeUtils.gamesdk().onApplicationConfigurationChanged(this, newConfig);
            Yodo1BridgeUtils.onApplicationConfigurationChanged(this, newConfig);
        } catch (Exception e) {
            YLog.i("Yodo1Application", e);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        YLog.i("Yodo1Application", "The onLowMemory life cycle method is called...");
        try {
            Yodo1BridgeUtils.gamesdk().onApplicationOnLowMemory(this);
            Yodo1BridgeUtils.onApplicationOnLowMemory(this);
        } catch (Exception e) {
            YLog.i("Yodo1Application", e);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        YLog.i("Yodo1Application", "The onTrimMemory life cycle method is called...");
        try {
            Yodo1BridgeUtils.gamesdk().onApplicationOnTrimMemory(this, level);
            Yodo1BridgeUtils.onApplicationOnTrimMemory(this, level);
        } catch (Exception e) {
            YLog.i("Yodo1Application", e);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Unlike the other callbacks, nothing is logged here and the gamesdk object is not called;
        // only the static hook is.
        try {
            Yodo1BridgeUtils.onApplicationOnTerminate(this);
        } catch (Exception e) {
            YLog.i("Yodo1Application", e);
        }
    }
}
