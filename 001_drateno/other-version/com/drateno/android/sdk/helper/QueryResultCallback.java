/*
 * Maps each order-status query result onto the pay callback of its OrderQueryTask. Success codes
 * report 1, STOP_LOOP_FAILED reports 0, and unknown or network errors are tolerated for 20 retries
 * before reporting 203. Each final report cancels the task's timer first, so no later tick sends
 * another query.
 */
package com.drateno.android.sdk.helper;

import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.ops.payment.QueryResultCode;
import com.drateno.android.sdk.ops.payment.OrderQueryCallback;

class QueryResultCallback implements OrderQueryCallback{

    final OrderQueryTask task;

    QueryResultCallback(OrderQueryTask OrderQueryTask) {
        this.task = OrderQueryTask;
    }

    @Override
    public void onQueryResult(QueryResultCode result, String ext) {
        YLog.i("[Yodo1PayHelper]", "queryOrder,result:" + result + " ext:" + ext + " retryCount:" + task.paymentHelper.retryCount);
        if (result != QueryResultCode.STOP_LOOP_SUCCESSFUL_SYNCHRO && result != QueryResultCode.STOP_LOOP_SUCCESSFUL) {
            // A result code not named in these branches does nothing, and polling continues on the
            // next tick.
            if (result == QueryResultCode.STOP_LOOP_FAILED) {
                task.timer.cancel();
                task.callback.onResult(0, 0, ext);
            } else if (result == QueryResultCode.STOP_LOOP_UNKNOWN || result == QueryResultCode.NET_ERROR) {
                // The retry count lives on PaymentHelper and is not reset here.
                task.paymentHelper.retryCount++;
                // For example, the 21st counted error exceeds 20, so the timer is cancelled and
                // 203 is reported.
                if (task.paymentHelper.retryCount <= 20) {
                    return;
                }

                task.timer.cancel();
                task.callback.onResult(203, 0, ext);
            }

        } else {
            task.timer.cancel();
            task.callback.onResult(1, 0, ext);
        }
    }
}
