/*
 * Callback that receives a query result plus a message string.
 */
package com.drateno.android.sdk.ops.payment;

public interface SyncPayResultListener {
	public void callBack(QueryResult result, String msg);
}
