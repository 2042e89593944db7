/*
 * Receives a sync result listing unknown and unpaid order ids, or a failure code and text.
 */
package com.drateno.android.sdk.ops.payment;

public interface SyncOrderCallback {
    void onSuccess(int statuscode, String message, SyncOrderResult result);
    void onFailure(int statuscode, String content);
}
