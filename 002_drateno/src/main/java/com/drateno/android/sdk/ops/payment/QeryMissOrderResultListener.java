/*
 * Receives the outcome of queryMissOrdersV2: parsed miss orders on success, or a failure code and
 * message.
 */
package com.drateno.android.sdk.ops.payment;

public interface QeryMissOrderResultListener {
	/**
	*  Success
	 * @param errorCode
	 * @param message
	 * @param queryResult
	**/
	void onSuccess(int errorCode, String message, QueryMissOrders queryResult);
	
	/**
	 * 	Fail
	 * @param errorCode
	 * @param message
	**/
	void onFail(int errorCode, String message);
}
