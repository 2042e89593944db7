/*
 * Receives the outcome of a missing-orders query: the parsed result, or a failure code and text.
 */
package com.drateno.android.sdk.ops.payment;

public interface MissingOrdersCallback {
    void onSuccess(int statuscode, String message, QueryMissOrders result);
    void onFailure(int statuscode, String content);
}
