package com.drateno.android.sdk.open;

import android.app.Activity;

import com.drateno.android.sdk.callback.Yodo1PurchaseListener;
import com.drateno.android.sdk.helper.PaymentHelper;
import com.drateno.android.sdk.kit.YLog;

/**
 * @description: Operation of purchasing items and sending items in the open interface provided by Android to the outside
 */
public class Yodo1Purchase {

    private static final String TAG = "[Yodo1Purchase]";

    private static final PaymentHelper helper = PaymentHelper.getInstance();

    // Minimum interval in ms between two pay calls
    private static final long CALLTAME_MAX = 3000;
    /**
     * Time in ms of the last accepted pay call. Starting at 0 lets the first call through.
     */
    private static long callTime = 0;

    /**
     * @description: payment initialized
     */
    public static void init(Yodo1PurchaseListener yodo1PurchaseListener) {
        YLog.i(TAG, "The init method is called ...");
        helper.init(yodo1PurchaseListener);
    }

    /**
     * @param activity  the activity of the game
     * @param productId Local Product ID
     *
     * @description: For users to make a product purchase
     */
    public static void pay(Activity activity, String productId) {
        // A missing price becomes 0.00 and a missing orderId becomes null.
        pay(activity, productId, 0.00d, null);
    }


    /**
     * @description: For users to make a product purchase
     */
    public static void pay(Activity activity, String productId, double price) {
        pay(activity, productId, price, null);
    }

    /**
     * @description: For users to make a product purchase
     */
    public static void pay(Activity activity, String productId, String orderId) {
        pay(activity, productId, 0.00d, orderId);
    }

    /**
     * @description: For users to make a product purchase; repeated calls within CALLTAME_MAX ms are ignored
     */
    public static void pay(Activity activity, String productId, double price, String orderId) {
        // A call within 3000 ms of the last accepted call is dropped with no callback. For
        // example, after a call accepted at t=10000, a call at 12500 is ignored and one at 13000
        // goes through.
        if (System.currentTimeMillis() - callTime < CALLTAME_MAX) {
            YLog.i(TAG, "repeatClick ...");
            return;
        }
        // Updated only on accepted calls, so ignored calls do not extend the window.
        callTime = System.currentTimeMillis();
        YLog.i(TAG, "call Yodo1PurchaseLocal pay ...");
        helper.startPay(activity, productId, price, orderId);
    }

    /**
     * @description: transfer goods
     */
    public static void sendGoods(String[] productids) {
        YLog.i(TAG, "The sendGoods method is called ...");
        // Each product is tracked as received before it is confirmed as sent.
        helper.trackItemReceived(productids);
        helper.confirmGoodsSent(productids);
    }


    /**
     * @description: Reports products whose delivery failed
     */
    public static void sendGoodsFail(String[] productids) {
        YLog.i(TAG, "The sendGoods method is called ...");
        helper.confirmGoodsFailed(productids);
    }


    /**
     * @description: Request product information for the products
     */
    public static void queryProducts(Activity activity) {
        YLog.i(TAG, "The queryProducts method is called ...");
        helper.requestProductInfo2(activity);
    }

    /**
     * @param productId: Product ID
     *
     * @description: Request product information for one product
     */
    public static void queryProductsById(Activity activity, String productId) {
        YLog.i(TAG, "The queryProductsById method is called, productId: " + productId);
        // The activity parameter is not passed on; only productId is.
        helper.requestProductInfoById(productId);
    }

    /**
     * @description: Request the transaction records of unshipped goods, if any
     */
    public static void queryMissOrder(Activity activity) {
        YLog.i(TAG, "The queryMissOrder method is called ...");
        helper.requestMissOrders(activity);
    }


    /**
     * @description:  query subscription Product
     */
    public static void querySubscriptions(Activity activity){
        YLog.i(TAG, "call Yodo1PurchaseLocal querySubscriptions ...");
        helper.requestSubscriptions(activity);
    }

    /**
     * @description: Restore previously purchased products
     */
    public static boolean restoreProduct(Activity activity) {
        YLog.i(TAG, "call Yodo1PurchaseLocal restoreProduct ...");
        // Returns whatever PaymentHelper.restorePurchase reports.
        return helper.restorePurchase(activity);
    }

    /**
     * @description: Restore the purchase history of INAPP for server-side validation
     */
    public static void inAppVerify(Activity activity) {
        YLog.i(TAG, "call Yodo1PurchaseLocal inAppVerify ...");
        helper.inAppVerify(activity);
    }

}
