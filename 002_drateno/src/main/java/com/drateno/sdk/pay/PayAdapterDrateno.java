/*
 * Answers false to both needQueryOrder and needLogin for any activity, leaving the rest of payment
 * to PayAdapterBase.
 */
package com.drateno.sdk.pay;

import android.app.Activity;

import com.drateno.sdk.adapter.function.PayAdapterBase;

public class PayAdapterDrateno extends PayAdapterBase {

	@Override
	public boolean needQueryOrder(Activity activity) {
		return false;
	}

	@Override
	public boolean needLogin(Activity activity) {
		return false;
	}
}
