/*
 * Runnable used on the failure path of the missing-orders lookup; it calls queryMissOrderByChannel
 * with its OrderListCallback's activity and order map.
 */
package com.drateno.android.sdk.helper;

class ProductSyncRetryRunnable implements Runnable{
    final OrderListCallback orderListCallback;

    ProductSyncRetryRunnable(OrderListCallback orderListCallback) {
        this.orderListCallback = orderListCallback;
    }
    @Override
    public void run() {
        this.orderListCallback.paymentHelper.queryMissOrderByChannel(this.orderListCallback.activity, this.orderListCallback.orderMap);
    }
}
