/*
 * Declares the purchase calls Unity makes through the bridge's payment() instance. Every call
 * except sendGoods and sendGoodsFail names a Unity object and method for its answer. Those two
 * take only the orders.
 */
package com.drateno.bridge.interfaces;

/**
 * Purchases called from Unity. Results go back to the given Unity object and method.
 */
public interface Yodo1PaymentInterface {

    /**
     * The four purchase overloads differ only by an optional discount and an optional extra. The
     * double and String parameter types decide which overload is chosen.
     */
    void purchase(String productId, String gameObjcet, String callback);

    void purchase(String productId, double discount, String gameObjcet, String callback);

    void purchase(String productId, String extra, String gameObjcet, String callback);

    void purchase(String productId, double discount, String extra, String gameObjcet, String callback);

    void requestProductsData(String gameObjcet, String callback);

    void requestProductsDataById(String productId, String gameObjcet, String callback);

    void queryMissOrder(String gameObjcet, String callback);

    void querySubscriptions(String gameObjcet, String callback);

    void restorePurchases(String gameObjcet, String callback);

    void verifyPurchases(String gameObjcet, String callback);

    /**
     * sendGoods and sendGoodsFail each come in two forms: one orders string, or an array of them.
     */
    void sendGoods(String orders);

    void sendGoods(String[] orders);

    void sendGoodsFail(String orders);

    void sendGoodsFail(String[] orders);
}
