package com.drateno.android.sdk.open;

import android.app.Activity;

import com.drateno.android.sdk.callback.Yodo1PurchaseListener;
import com.drateno.android.sdk.helper.Yodo1PayHelper;
import com.drateno.android.sdk.kit.YLog;

public class Yodo1Purchase {
	private static final String TAG = "[Yodo1Purchase] ";
	/**
	 * Minimum gap between two accepted pay calls, in milliseconds (3000).
	 */
	private static final long CALLTAME_MAX = 3 * 1000;
	private static final Yodo1PayHelper helper = Yodo1PayHelper.getInstance();
	private static long callTime = 0;

	/**
	 * Initialize the Pay SDK
	 *
	 * @param:
	 */
	public static void init(Yodo1PurchaseListener listener) {
		YLog.d(TAG, "The init method is called ...");
		helper.init(listener);
	}

	/**
	 * Consumables or nonconsumable purchases
	 *
	 * @param activity
	 * @param productId
	 */
	public static void pay(Activity activity, String productId) {
		// Passes a discount rate of 0 and no payload.
		pay(activity, productId, 0, null);
	}

	/**
	 * Consumables or nonconsumables are purchased with a cash discount:
	 * discount rate
	 *
	 * @param activity
	 * @param productId
	 * @param discountRate discount rate
	 */
	public static void pay(Activity activity, String productId, double discountRate) {
		pay(activity, productId, discountRate, null);
	}

	/**
	 * Consumables or non consumable purchases, with parameters
	 *
	 * @param activity
	 * @param productId
	 * @param payload   payload
	 */
	public static void pay(Activity activity, String productId, String payload) {
		pay(activity, productId, 0, payload);
	}

	/**
	 * Consumables or nonconsumables are purchased at a discount with transfer
	 * parameters. Calls within CALLTAME_MAX milliseconds of the previous one
	 * are ignored.
	 *
	 * @param activity     context / MainActivity
	 * @param productId    product id
	 * @param discountRate discount rate
	 * @param payload      the parameter passed to SDK
	 */
	public static void pay(Activity activity, String productId, double discountRate, String payload) {
		// Starting from callTime 0, the first call always passes. With an accepted call at
		// t=10000, a call at 12500 is dropped (gap 2500 < 3000) and a call at 13000 goes through.
		// Dropped calls do not move the window. The gate is shared by all products and activities.
		long nowTime = System.currentTimeMillis();
		if ((nowTime - callTime) < CALLTAME_MAX) {
			YLog.d(TAG, "repeatClick ...");
			return;
		}

		callTime = System.currentTimeMillis();
		YLog.d(TAG, "call Yodo1PurchaseLocal pay ...");
		helper.pay(activity, null, productId, discountRate, payload);
	}

	/**
	 * before sending goods to player, this method must be called to notify us
	 *
	 * @param orders
	 */
	public static void sendGoods(String[] orders) {
		YLog.d(TAG, "The sendGoods method is called ...");
		// The receipt is recorded before the delivery is reported, and this order is kept on every
		// sendGoods call.
		helper.trackOrderReceived(orders);
		helper.sendGoods(orders);
	}

	/**
	 * send goods fail
	 *
	 * @param orders
	 */
	public static void sendGoodsFail(String[] orders) {
		YLog.d(TAG, "The sendGoods method is called ...");
		helper.sendGoodsFail(orders);
	}

	/**
	 * Query information for all products
	 *
	 * @param activity
	 */
	public static void queryProducts(Activity activity) {
		YLog.d(TAG, "The queryProducts method is called ...");
		// A null id list requests every product; queryProductsById passes the caller's list
		// instead.
		helper.requestProductInfo(activity, null);
	}

	/**
	 * Query products information by product id
	 *
	 * @param activity
	 * @param productIds
	 */
	public static void queryProductsById(Activity activity, String productIds) {
		YLog.d(TAG, "The queryProductsById method is called, productId: " + productIds);
		helper.requestProductInfo(activity, productIds);
	}

	/**
	 * Query missing orders
	 *
	 * @param activity
	 */
	public static void queryMissOrder(Activity activity) {
		YLog.d(TAG, "The queryMissOrder method is called ...");
		helper.queryMissOrder(activity);
	}

	/**
	 * Query subscription products
	 *
	 * @param activity
	 */
	public static void querySubscriptions(Activity activity) {
		YLog.d(TAG, "call Yodo1PurchaseLocal querySubscriptions ...");
		helper.querySubscriptions(activity);
	}

	/**
	 * restore purchased products, e.g. after the user reinstalls the app or
	 * changes a device
	 *
	 * @param activity
	 * @return
	 */
	public static boolean restoreProduct(Activity activity) {
		YLog.d(TAG, "call Yodo1PurchaseLocal restoreProduct ...");
		return helper.restorePurchase(activity);
	}

	/**
	 * Verify platform orders
	 *
	 * @param activity
	 */
	public static void inAppVerify(Activity activity) {
		YLog.d(TAG, "call Yodo1PurchaseLocal inAppVerify ...");
		helper.inAppVerify(activity);
	}

}
