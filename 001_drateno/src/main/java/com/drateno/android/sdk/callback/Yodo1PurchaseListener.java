/*
 * Callback interface through which the payment flow reports results. Every method takes an int
 * status code first, which is meant to be compared with the constants declared here, followed by
 * the order id or the products involved.
 */
package com.drateno.android.sdk.callback;

import com.drateno.android.sdk.constants.PayType;
import com.drateno.android.sdk.constants.ProductData;

import java.util.List;

public interface Yodo1PurchaseListener {

    /**
     * 支付成功
     */
    int ERROR_CODE_SUCCESS = 1;
    /**
     * 支付失败
     */
    int ERROR_CODE_FAIELD = 0;
    /**
     * 支付取消
     */
    int ERROR_CODE_CANCEL = 2;
    /**
     * 支付验证失败
     */
    int ERROR_CODE_FAIELD_VERIFY = 3;
    /**
     * 网络错误
     */
    int ERROR_CODE_LOGIN_NETWORK = 102;
    /**
     * The 1xx codes are named for login and the 2xx codes for payment, so none of them overlap the
     * 0–3 result codes above.
     */
    int ERROR_CODE_LOGIN_ACCOUNT = 103;
    int ERROR_CODE_PAY_NETWORK = 202;
    int ERROR_CODE_MISS_ORDER = 203;
    int ERROR_CODE_USER_ERROR = 205;
    int ERROR_CODE_CREATE_ORDER = 206;
    int ERROR_CODE_NOT_FIND_LIBRARY = 207;
    int ERROR_CODE_PAY_OWN = 208;
    int ERROR_CODE_NOT_PERMISSSIONS = 209;

    /**
     * 查询商品信息回调  function: 获取商品列表
     */
    void queryProductInfo(int error_code, List<ProductData> products);

    /**
     * 支付结果回调         function: 购买商品
     */
    void purchased(int error_code, String orderId, ProductData product, PayType payType);

    /**
     * 查询未发货回调         function: 查询未发货
     */
    void queryMissOrder(int error_code, List<ProductData> missing_products);

    /**
     * 支付校验 回调     function: 商品校验接口
     */
    void inAppVerifyPurchased(int error_code, List<ProductData> missing_verifyproducts);

    /**
     * 订阅支付通知
     */
    void querySubscriptions(int error_code, long expiresTime, List<ProductData> products);

    /**
     * This has the same shape as queryProductInfo: a status code followed by the product list.
     */
    void restorePurchased(int error_code, List<ProductData> products);

    /**
     * 发送商品成功
     */
    void sendGoods(int error_code, String orderId);


    /**
     * 发送商品失败
     */
    void sendGoodsFail(int error_code, String orderId);

}
