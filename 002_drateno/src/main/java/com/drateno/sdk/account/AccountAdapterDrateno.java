/*
 * Starts the account sign-in screen for a channel login: login keeps the caller's callback in a
 * static field and launches Yodo1AccountActivity for a result, passing the host's current
 * orientation so the screen can lock to it.
 */
package com.drateno.sdk.account;

import android.app.Activity;
import android.content.Intent;

import com.drateno.sdk.adapter.callback.ChannelSDKLoginCallback;
import com.drateno.sdk.adapter.function.AccountAdapterBase;

public class AccountAdapterDrateno extends AccountAdapterBase {
    public static final int DRATENO_LOGIN_REQUEST_CODE = 2020;
    /**
     * Static, so it holds only the callback from the latest login call; each call overwrites it.
     */
    public static ChannelSDKLoginCallback yodo1loginCallback = null;
    @Override
    public boolean login(final Activity activity, boolean isChange, String params, ChannelSDKLoginCallback callback) {
        yodo1loginCallback = callback;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, Yodo1AccountActivity.class);
                intent.putExtra("orientation", activity.getResources().getConfiguration().orientation);
                activity.startActivityForResult(intent, DRATENO_LOGIN_REQUEST_CODE);
            }
        });
        // Returns as soon as the launch is posted to the UI thread, before the screen appears.
        return true;
    }

    @Override
    public boolean hasSupport() {
        return true;
    }

}
