/*
 * Runnable used on the success path of the missing-orders lookup; it calls queryMissOrderByChannel
 * with its OrderListCallback's activity and order map.
 */
package com.drateno.android.sdk.helper;

class ProductSyncRunnable implements Runnable{
    final OrderListCallback orderListCallback;

    ProductSyncRunnable(OrderListCallback orderListCallback) {
        this.orderListCallback = orderListCallback;
    }

    @Override
    public void run() {

        this.orderListCallback.paymentHelper.queryMissOrderByChannel(this.orderListCallback.activity, this.orderListCallback.orderMap);
    }
}
