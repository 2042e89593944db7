/*
 * Receives the missing-orders lookup result and continues recovery in PaymentHelper. On success it
 * first hands the result to handleMissOrders. Both outcomes then call queryMissOrderStep from
 * index 0, passing a runnable that later calls queryMissOrderByChannel.
 */
package com.drateno.android.sdk.helper;

import android.app.Activity;

import com.drateno.android.sdk.ops.payment.MissingOrdersCallback;
import com.drateno.android.sdk.ops.payment.MissingOrdersResult;

import java.util.HashMap;
import java.util.List;

class OrderListCallback implements MissingOrdersCallback{
    final PaymentHelper paymentHelper;
    final  Activity activity;
    /**
     * The same raw map instance is passed to every PaymentHelper call and reached by both
     * runnables.
     */
    final HashMap orderMap;
    final List orderIds;


    OrderListCallback(PaymentHelper paymentHelper, Activity activity, HashMap orderIdsMap,List orderIds) {
        this.paymentHelper = paymentHelper;
        this.activity = activity;
        this.orderMap = orderIdsMap;
        this.orderIds = orderIds;
    }

    @Override
    public void onSuccess(int code, String message, MissingOrdersResult result) {
        this.paymentHelper.handleMissOrders(this.activity, this.orderMap, result);
        this.paymentHelper.queryMissOrderStep(this.activity, this.orderMap, this.orderIds, 0, new ProductSyncRunnable(this));
    }

    @Override
    public void onFailure(int code, String message) {
        // Failure skips handleMissOrders but still walks the order ids from index 0, with the
        // retry runnable.
        this.paymentHelper.queryMissOrderStep(this.activity, this.orderMap, this.orderIds, 0, new ProductSyncRetryRunnable(this));
    }
}
