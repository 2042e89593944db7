/*
 * Runs the exit flow on the UI thread for UiHelper.exit. It finds the channel adapter from the
 * activity's channel code and hands exit to that adapter's UI adapter, wrapping the caller's
 * callback in ExitCallback so status codes are normalized. When there is no adapter or no UI
 * adapter, it falls back to the SDK's own exit dialog and passes the unwrapped callback.
 */
package com.drateno.android.sdk.helper;

import android.app.Activity;

import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YSdkUtils;
import com.drateno.android.sdk.view.ExitDialogs;
import com.drateno.sdk.adapter.ChannelAdapterBase;
import com.drateno.sdk.adapter.ChannelAdapterFactory;
import com.drateno.sdk.adapter.callback.ChannelSDKPayCallback;
import com.drateno.sdk.adapter.function.UIAdapterBase;

class ExitRunnable implements Runnable {
    final Activity activity;
    final ChannelSDKPayCallback callback;
    final UiHelper uiHelper;

    ExitRunnable(UiHelper uiHelper, Activity activity, ChannelSDKPayCallback callback) {
        this.uiHelper = uiHelper;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        String channelCode = YSdkUtils.getChannelCode(activity);
        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelCode);
        if (channelAdapter == null) {
            YLog.i("[Yodo1UIHelper]", "channelAdapter is null.");
            ExitDialogs.showExitDialog(activity, callback);
            return;
        }
        UIAdapterBase uiAdapterBase = channelAdapter.getUIAdapter();
        if (uiAdapterBase == null) {
            YLog.i("[Yodo1UIHelper]", "uiAdapterBase is null.");
            ExitDialogs.showExitDialog(activity, callback);
            return;
        }
        try {
            // If the adapter's exit throws, the exception is only logged and the callback receives
            // no result.
            uiAdapterBase.exit(activity, new ExitCallback(this));
        } catch (Exception e) {
            YLog.e("[Yodo1UIHelper]", e);
        }
    }

}
