/*
 * Declares every application and activity callback that the SDK receives from a Unity game. Each
 * method is named for the platform callback it mirrors, and each returns nothing.
 */
package com.drateno.bridge.interfaces;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;

/**
 * The lifecycle that a Unity game's activity and application hand to the SDK through the bridge.
 */
public interface Yodo1SDKInterface {

    /**
     * These five application hooks are the ones Yodo1BridgeUtils.GameSdk calls. There is no
     * terminate hook.
     */
    void onApplicationAttach(Application application, Context base);

    void onApplicationCreate(Application application);

    void onApplicationConfigurationChanged(Application application, Configuration newConfig);

    void onApplicationLowMemory(Application application);

    void onApplicationTrimMemory(Application application, int level);

    void onActivityCreate(Activity activity);

    void onActivityStart(Activity activity);

    void onActivityRestart(Activity activity);

    void onActivityResume(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityStop(Activity activity);

    void onActivityDestroy(Activity activity);

    /**
     * Each of these hooks takes the activity first, followed by the platform callback's own
     * arguments in their original order.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onActivityNewIntent(Activity activity, Intent intent);

    void onActivityRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    /**
     * Receives both bundles of the platform's two-bundle save callback.
     */
    void onSaveInstanceState(Activity activity, Bundle outState, PersistableBundle outPersistentState);

    void onConfigurationChanged(Activity activity, Configuration configuration);

    void onBackPressed(Activity activity);
}
