/*
 * Posted by OrderQueryTask on timeout; it reports status 203 with a fixed timeout message to that
 * task's pay callback.
 */
package com.drateno.android.sdk.helper;

class QueryTimeoutRunnable implements Runnable {

    final OrderQueryTask task;

    QueryTimeoutRunnable(OrderQueryTask OrderQueryTask){
        this.task = OrderQueryTask;
    }

    @Override
    public void run() {
        task.callback.onResult(203, 0, "queryOrder timeOut,missOrder.");
    }
}
