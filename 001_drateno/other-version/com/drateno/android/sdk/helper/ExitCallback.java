/*
 * Adapts a channel SDK's exit result for the caller held by an ExitRunnable: status 1 is passed on
 * as 1 and any other status as 2, always with result code 0 and an empty message.
 */
package com.drateno.android.sdk.helper;

import com.drateno.android.sdk.kit.YLog;
import com.drateno.sdk.adapter.callback.ChannelSDKPayCallback;

class ExitCallback implements ChannelSDKPayCallback {
    final ExitRunnable runnable;

    ExitCallback(ExitRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onResult(int statusCode, int resultCode, String message) {
        YLog.i("[Yodo1UIHelper]", " exit callback, status = " + statusCode + ", errorCode = " + resultCode + ", params = " + message);
        if (statusCode == 1) {
            runnable.callback.onResult(1, 0, "");
        } else {
            runnable.callback.onResult(2, 0, "");
        }
    }
}
