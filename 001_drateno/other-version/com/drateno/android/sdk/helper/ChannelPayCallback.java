/*
 * Receives the channel SDK's payment result, logs it, ignores a repeat that arrives too soon, and
 * stores the params on the order. It then starts an order-status query, reports the purchase, or
 * reports nothing. A status of 1 goes through the adapter's needQueryOrder and needVerifyOrder
 * checks. Any other status hides the loading view and goes straight to purchased. The callback
 * shares payStartTime and the static channelErrorCode with PaymentHelper.
 */
package com.drateno.android.sdk.helper;

import android.app.Activity;

import com.drateno.android.sdk.constants.ProductData;
import com.drateno.android.sdk.kit.JsonUtils;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.sdk.adapter.callback.ChannelSDKPayCallback;
import com.drateno.sdk.adapter.entity.ChannelPayInfo;
import com.drateno.sdk.adapter.function.PayAdapterBase;

class ChannelPayCallback implements ChannelSDKPayCallback {
    final PaymentHelper paymentHelper;
    final ProductData productData;
    final PayAdapterBase adapter;
    final Activity activity;

    ChannelPayCallback(PaymentHelper paymentHelper, ProductData productData, PayAdapterBase adapter, Activity activity) {
        this.paymentHelper = paymentHelper;
        this.productData = productData;
        this.adapter = adapter;
        this.activity = activity;
    }


    @Override
    public void onResult(int status, int errorCode, String params) {
        // The static field is written before the duplicate check, so even a result that is then
        // ignored overwrites it.
        PaymentHelper.channelErrorCode = errorCode + "";
        YLog.i("[Yodo1PayHelper]", "pay channelPay callback,status:" + status + " channelErrorCode:" + errorCode + " params:" + params);
        // A result within 2000 ms of payStartTime is treated as a repeat. For example, a second
        // call 1500 ms after an accepted one is logged and dropped.
        if (System.currentTimeMillis() - this.paymentHelper.payStartTime < 2000L) {
            YLog.e("[Yodo1PayHelper]", ((ChannelPayInfo) this.productData).getOrderId() + "支付PayAdapter回调两次,return");
        } else {
            // Resetting the timestamp here makes the 2000 ms window count from this accepted
            // result.
            this.paymentHelper.payStartTime = System.currentTimeMillis();
            // JSON params are kept as the response; any other text goes to extra.
            if (JsonUtils.isJson(params)) {
                ((ChannelPayInfo) this.productData).setResponse(params);
            } else {
                ((ChannelPayInfo) this.productData).setExtra(params);
            }

            // When status is 1 and both adapter checks return false, neither branch runs and this
            // method reports nothing.
            if (status == 1) {
                if (this.adapter.needQueryOrder(this.activity)) {
                    YLog.i("[Yodo1PayHelper]", "needQueryOrder正在查询订单状态");
                    this.paymentHelper.queryOrderStatus(this.activity, this.productData, new QueryOrderCallback(this));
                } else if (this.adapter.needVerifyOrder(this.activity)) {
                    YLog.i("[Yodo1PayHelper]", "needVerifyOrder订单状态校验成功");
                    this.paymentHelper.hideLoading(this.activity);
                    this.paymentHelper.purchased(status, this.productData, params);
                }
            } else {
                this.paymentHelper.hideLoading(this.activity);
                this.paymentHelper.purchased(status, this.productData, params);
            }
        }

    }
}
