/*
 * Receives the outcome of syncOrderStatusForSdk: parsed not-existing and unpaid order lists on
 * success, or a failure code and message.
 */
package com.drateno.android.sdk.ops.payment;

public interface SyncMissOrdersCallBack {
	/**
	 *  同步成功
	 * @param errorCode
	 * @param message
	 * @param queryResult
	**/
	void onSuccess(int errorCode, String message,
			SyncMissOrdersResponse queryResult);
	
	/**
	 * 	同步失败
	 * @param errorCode
	 * @param message
	**/
	void onFail(int errorCode, String message);
}
