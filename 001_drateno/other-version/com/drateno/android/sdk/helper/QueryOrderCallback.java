/*
 * Ends a purchase once the order-status query started by ChannelPayCallback answers. It hides
 * loading and reports the query's status code and message to purchased. The error code is received
 * but not used here.
 */
package com.drateno.android.sdk.helper;

import com.drateno.android.sdk.kit.YLog;
import com.drateno.sdk.adapter.callback.ChannelSDKPayCallback;

class QueryOrderCallback implements ChannelSDKPayCallback {
    final ChannelPayCallback channelPayCallback;
    QueryOrderCallback(ChannelPayCallback channelPayCallback) {
        this.channelPayCallback= channelPayCallback;
    }

    @Override
    public void onResult(int statusCode, int errorCode, String message) {
        YLog.i("[Yodo1PayHelper]", "pay queryOrder, statusCode:" + statusCode + " message:" + message);
        channelPayCallback.paymentHelper.hideLoading(channelPayCallback.activity);
        channelPayCallback.paymentHelper.purchased(statusCode, channelPayCallback.productData, message);
    }
}
