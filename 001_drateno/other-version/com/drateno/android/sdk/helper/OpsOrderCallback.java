/*
 * Handles the server's reply to placing an order. It tracks the request, stores the reply on the
 * order, and looks up the product element by product id. On success it hands off to
 * PaymentHelper.payWithChannel. On failure it hides loading and lets the adapter decide whether to
 * create the order itself. If the adapter returns true, PayRunnable starts the channel payment on
 * the UI thread; otherwise the purchase ends with status 206.
 */
package com.drateno.android.sdk.helper;

import android.app.Activity;

import com.drateno.android.sdk.callback.Yodo1OpsCallback;
import com.drateno.android.sdk.constants.ProductData;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.open.Yodo1UserCenter;
import com.drateno.sdk.adapter.entity.ChannelPayInfo;
import com.drateno.sdk.adapter.function.PayAdapterBase;

import org.w3c.dom.Element;

class OpsOrderCallback implements Yodo1OpsCallback {


    /**
     * The order-id step that created this callback; its helper, activity, adapter, product data
     * and channel code are reused here.
     */
    final OrderIdCallback orderIdCallback;
    OpsOrderCallback(OrderIdCallback orderIdCallback) {
        this.orderIdCallback = orderIdCallback;
    }

    @Override
    public void onResult(ResultCode resultCode, String message) {
        PaymentHelper helper = orderIdCallback.paymentHelper;
        String orderId = ((ChannelPayInfo) orderIdCallback.productData).getOrderId();
        ProductData productData = orderIdCallback.productData;
        String channelCode = orderIdCallback.channelCode;
        // Tracking runs before the result is checked, so both successful and failed requests are
        // recorded.
        helper.trackOrderRequest(orderId, resultCode, productData, channelCode);
        ((ChannelPayInfo) orderIdCallback.productData).setResponse(message);
        String productId = ((ChannelPayInfo) orderIdCallback.productData).getProductId();
        Element element = Yodo1ProductFactory.getInstance().getProductElement(productId);
        YLog.i("[Yodo1PayHelper]", "placeOrderByOps onResult,resultCode:" + resultCode + " msg:" + message);
        if (resultCode == ResultCode.Success) {
            Activity activity = orderIdCallback.activity;
            PayAdapterBase adapter = orderIdCallback.adapter;
            ProductData product = orderIdCallback.productData;
            helper.payWithChannel(activity, adapter, product, element, Yodo1UserCenter.getUser());
        } else {
            Activity activity = orderIdCallback.activity;
            helper.hideLoading(activity);
            // The adapter gets the numeric result code, the server message and the stored extra,
            // and its boolean return picks between PayRunnable and a 206 failure.
            boolean created = orderIdCallback.adapter.createOrderByOpsCallback(
                    resultCode.value(),
                    message,
                    orderIdCallback.activity,
                    orderIdCallback.productData,
                    element,
                    ((ChannelPayInfo) orderIdCallback.productData).getExtra(),
                    Yodo1UserCenter.getUser());
            if (created) {
                // The channel payment is posted to the UI thread through PayRunnable.
                orderIdCallback.activity.runOnUiThread(new PayRunnable(this, element));
            } else {
                orderIdCallback.paymentHelper.purchased(206, orderIdCallback.productData, "failed by channel order create");
            }
        }
    }
}
