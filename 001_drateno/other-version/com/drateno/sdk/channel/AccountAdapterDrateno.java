package com.drateno.sdk.channel;

import android.app.Activity;
import android.content.Intent;

import com.drateno.sdk.adapter.callback.ChannelSDKLoginCallback;
import com.drateno.sdk.adapter.function.AccountAdapterBase;
import com.drateno.sdk.ui.Yodo1AccountActivity;

public class AccountAdapterDrateno extends AccountAdapterBase {

    /**
     * Static so that BasicAdapterDrateno.onActivityResult can reach it. It holds one pending login
     * at a time, and a new login replaces the earlier callback.
     */
    public static ChannelSDKLoginCallback loginCallback;

    @Override
    public boolean hasSupport() {
        return true;
    }

    @Override
    public boolean login(final Activity activity, boolean isLaunch, String customId, ChannelSDKLoginCallback callback) {
        this.loginCallback = callback;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent((Activity)activity, Yodo1AccountActivity.class);
                // This request code must match the login branch in
                // BasicAdapterDrateno.onActivityResult.
                activity.startActivityForResult(intent, 60708);
            }
        });

        return true;
    }

}
