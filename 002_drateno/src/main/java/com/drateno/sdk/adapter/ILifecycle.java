/*
 * Declares the lifecycle entry points, one method per application or activity event, each taking
 * the object the event belongs to. BasicAdapterBase declares the same methods with the same
 * signatures but does not implement this interface, so a signature change made here has to be
 * repeated there by hand.
 */
package com.drateno.sdk.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * The application and activity lifecycle events that the SDK core receives from the game and
 * passes on to its helpers and adapters.
 */
public interface ILifecycle {

    void onApplicationAttach(Application application, Context base);

    void onApplicationCreate(Application application);

    void onApplicationLowMemory(Application application);

    void onApplicationTrimMemory(Application application, int level);

    void onApplicationConfigurationChanged(Application application, Configuration newConfig);

    void onActivityCreate(Activity activity);

    void onActivityStart(Activity activity);

    void onActivityResume(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityRestart(Activity activity);

    void onActivityStop(Activity activity);

    void onActivityDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onActivityNewIntent(Activity activity, Intent intent);

    /**
     * permissions and grantResults are parallel arrays, as in Android's permission result:
     * grantResults[i] belongs to permissions[i].
     */
    void onActivityRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                            int[] grantResults);

    void onActivityBackPressed(Activity activity);
}
