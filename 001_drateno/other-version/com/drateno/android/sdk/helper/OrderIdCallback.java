/*
 * First step of a purchase. It reads the order id from the server reply, saves it on the product
 * data, asks the adapter for an extra string, and places the order with an OpsOrderCallback to
 * receive the result. If the reply is not JSON, or lacks the data object or its orderId, the catch
 * hides loading and ends the purchase with status 206. In that case no order is placed.
 */
package com.drateno.android.sdk.helper;

import android.app.Activity;

import com.drateno.android.sdk.callback.Yodo1OpsCallback;
import com.drateno.android.sdk.constants.ProductData;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.open.Yodo1UserCenter;
import com.drateno.sdk.adapter.entity.ChannelPayInfo;
import com.drateno.sdk.adapter.function.PayAdapterBase;

import org.json.JSONObject;

class OrderIdCallback implements Yodo1OpsCallback {


    final PaymentHelper paymentHelper;
    final Activity activity;
    final ProductData productData;
    final PayAdapterBase adapter;
    final String channelCode;



    OrderIdCallback(PaymentHelper paymentHelper, Activity activity, ProductData productData, PayAdapterBase adapter, String channelCode) {
        this.paymentHelper = paymentHelper;
        this.activity = activity;
        this.productData = productData;
        this.adapter = adapter;
        this.channelCode = channelCode;
    }

    @Override
    public void onResult(ResultCode resultCode, String response) {
        String orderId="";
        try {
            // The expected shape is {"data":{"orderId":...}}. getJSONObject and getString throw
            // when a key is missing, which lands in the catch. resultCode is not inspected here;
            // only the body decides.
            JSONObject resultJson = new JSONObject(response);
            JSONObject data = resultJson.getJSONObject("data");
             orderId = data.getString("orderId");
            YLog.i("[Yodo1PayHelper]", "generateOrderIdByOps成功，orderid:"+ orderId);
        }catch (Exception e){
            YLog.i("[Yodo1PayHelper]", "generateOrderIdByOps失败.");
            PaymentHelper helper = this.paymentHelper;
            Activity hostActivity = this.activity;
            helper.hideLoading(hostActivity);
            this.paymentHelper.purchased(206,this.productData, "generateOrderId failed");
            return;
        }
        ((ChannelPayInfo)this.productData).setOrderId(orderId);
        String extra = this.adapter.createOrderExtra(this.productData, Yodo1UserCenter.getUser());
        YLog.i("[Yodo1PayHelper]", "pay, createOrderExtra = " + extra);
        this.paymentHelper.placeOrderByOps(this.activity, this.adapter, this.channelCode, this.productData, extra, new OpsOrderCallback(this));
    }
}
