/*
 * Base class for a login plugin. A subclass must implement login, may override hasSupport, and
 * overrides only the lifecycle hooks it uses.
 */
package com.drateno.sdk.account;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

/**
 * A third-party login (e.g. QQ, WeChat, Weibo) that AccountPluginFactory holds under its code.
 * login reports through AccountPluginCallback; the lifecycle hooks do nothing unless a plugin's
 * SDK needs them.
 */
public abstract class Yodo1AccountPluginBase {

    /**
     * Whether this plugin can log in on this device.
     */
    public boolean hasSupport() {
        // Defaults to true, so a plugin that does not override this counts as supported on every
        // device.
        return true;
    }

    /**
     * The result arrives through callback, not as a return value.
     */
    public abstract void login(Activity activity, boolean isChange, String extra, AccountPluginCallback callback);

    public void onApplicationCreate(Application application) {
    }

    public void onActivityCreate(Activity activity) {
    }

    public void onActivityStart(Activity activity) {
    }

    public void onActivityResume(Activity activity) {
    }

    public void onActivityPause(Activity activity) {
    }

    public void onActivityRestart(Activity activity) {
    }

    public void onActivityStop(Activity activity) {
    }

    public void onActivityDestroy(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onActivityNewIntent(Activity activity, Intent intent) {
    }
}
