/*
 * Timer task that polls the order-status service for one order until a final result or a 30-second
 * limit. Each tick queries through OrderQueryManager with a QueryResultCallback, which cancels the
 * shared timer on final results. On timeout this task cancels the timer itself and posts
 * QueryTimeoutRunnable to the UI thread. The tick period comes from whoever schedules the timer.
 */
package com.drateno.android.sdk.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.ops.payment.OrderQueryManager;
import com.drateno.sdk.adapter.callback.ChannelSDKPayCallback;

import java.util.Timer;
import java.util.TimerTask;

class OrderQueryTask extends TimerTask{
    final PaymentHelper paymentHelper;
    final long startTime;
    final Timer timer;
    final Activity activity;
    final ChannelSDKPayCallback callback;
    final String orderId;
    final String channelOrderId;
    final String fallbackOrderId;
    /**
     * Per-task skip flag, used only once 10 seconds have passed.
     */
    private  boolean toggle = false;

    OrderQueryTask(PaymentHelper paymentHelper, long startTime, Timer timer, Activity activity, ChannelSDKPayCallback callback, String orderId, String channelOrderId, String fallbackOrderId) {

        this.paymentHelper = paymentHelper;
        this.startTime = startTime;
        this.timer = timer;
        this.activity = activity;
        this.callback = callback;
        this.orderId = orderId;
        this.channelOrderId = channelOrderId;
        this.fallbackOrderId = fallbackOrderId;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        long elapsed = now - this.startTime;
        // For example, 30001 ms elapsed times out, while exactly 30000 ms still sends a query.
        if (elapsed > 30000L) {
            YLog.i("[Yodo1PayHelper]", "queryOrder timeOut");
            this.timer.cancel();
            this.activity.runOnUiThread(new QueryTimeoutRunnable(this));
            return;
        }
        // after 10 seconds only every second tick sends a query
        if (elapsed >= 10000L) {
            // With one-second ticks at 10 s, 11 s and 12 s, the first skips, the second sends and
            // the third skips again.
            if (!toggle) {
                toggle = true;
                return;
            }
            this.toggle = false;
        }
        OrderQueryManager queryManager = OrderQueryManager.getInstance();
        // The channel order id is used when present; a null or empty one falls back to
        // fallbackOrderId.
        String queryOrderId = TextUtils.isEmpty(this.channelOrderId) ? this.fallbackOrderId : this.channelOrderId;
        queryManager.queryOrder(this.orderId, queryOrderId, new QueryResultCallback(this));
    }
}
