/*
 * Starts the channel SDK payment for an order the adapter created after the server order failed.
 * It reads the activity, product data and adapter through the OpsOrderCallback chain. The inline
 * callback records the channel error code and reports the status straight to purchased. Unlike
 * ChannelPayCallback, it has no duplicate-timing check, no params storage and no order query.
 */
package com.drateno.android.sdk.helper;

import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.open.Yodo1UserCenter;
import com.drateno.sdk.adapter.callback.ChannelSDKPayCallback;
import com.drateno.sdk.adapter.entity.ChannelPayInfo;

import org.w3c.dom.Element;

class PayRunnable implements Runnable{
    final OpsOrderCallback opsCallback;
    final Element productElement;

    PayRunnable(OpsOrderCallback opsCallbackMain,Element productElement) {
        this.opsCallback = opsCallbackMain;
        this.productElement = productElement;
    }

    @Override
    public void run() {
        opsCallback.orderIdCallback.adapter.pay(opsCallback.orderIdCallback.activity,
                (ChannelPayInfo) opsCallback.orderIdCallback.productData, productElement,
                ((ChannelPayInfo) opsCallback.orderIdCallback.productData).getExtra(), Yodo1UserCenter.getUser(), new ChannelSDKPayCallback() {
                    @Override
                    public void onResult(int status, int channelErrorCode, String message) {
                        // This writes the same static error-code field that ChannelPayCallback
                        // writes.
                        PaymentHelper.channelErrorCode = channelErrorCode + "";
                        YLog.i("[Yodo1PayHelper]", "pay channelPay callback, status = " + status + ", errorCode = " + channelErrorCode + ", params = " + message);
                        // The status from the channel SDK is forwarded unchanged, with its message
                        // as the params.
                        opsCallback.orderIdCallback.paymentHelper.purchased(status, opsCallback.orderIdCallback.productData, message);
                    }
                });
    }
}
