/*
 * Builds a JSON property object for each step of an in-app purchase flow and hands it, with an
 * event id, to a.a().a. The steps are init, purchase start, order creation, third-party pay, order
 * verification and consumption. Each public track method starts from an empty JSONObject and
 * threads it through private append helpers. Each helper adds one group of fields and returns the
 * same object, or a new one when given null. Helpers catch and log their own exceptions, so a
 * failure drops only the fields not yet put. The class is a lazily created singleton and holds no
 * other state.
 */
package com.drateno.android.sdk.purchase;

import android.content.Context;
import android.text.TextUtils;

import com.drateno.android.sdk.constants.ProductData;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.plugin.dmp.a;
import com.drateno.sdk.adapter.Yodo1OpsUser;
import com.drateno.sdk.adapter.entity.ChannelPayInfo;
import com.drateno.sdk.adapter.entity.IAPQueryTrackData;

import org.json.JSONException;
import org.json.JSONObject;

public class Yodo1PurchaseDataAnalytics {

    private static final String TAG = "[Yodo1PurchaseDataAnalytics]";

    private static volatile Yodo1PurchaseDataAnalytics helper;

    /**
     * Double-checked locking: the unlocked read avoids synchronizing on every call, and the
     * re-check inside the lock means two threads racing on the first call still create only one
     * instance; the volatile field keeps a half-built object from being seen.
     */
    public static Yodo1PurchaseDataAnalytics getInstance() {
        if (helper == null) {
            synchronized (Yodo1PurchaseDataAnalytics.class) {
                if (helper == null) {
                    helper = new Yodo1PurchaseDataAnalytics();
                }
            }
        }
        return helper;
    }

    /**
     * 给事件添加结果字段
     */
    private JSONObject appendResultProperties(JSONObject properties, boolean success, int errorCode, String errorMessage, long durationInMilliseconds) {
        // Every append helper mutates and returns the object it was given, or a fresh one when
        // given null, so callers must keep using the returned reference.
        JSONObject jsonObject = properties;
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }

        try {
            // 结果字段
            jsonObject.put("result", success ? "success" : "failed");
            // error_code and error_message are added only on failure, so a success event never
            // carries them even if errorCode is non-zero; a null errorMessage leaves no
            // error_message key, because JSONObject.put with a null value removes the mapping.
            if (!success) {
                // 失败事件需要的附加字段
                jsonObject.put("error_code", errorCode);
                jsonObject.put("error_message", errorMessage);
            }
            // 执行耗时
            jsonObject.put("duration_ms", durationInMilliseconds);

        } catch (Exception e) {
            YLog.d(TAG,"In method appendResultProperties, error: "+ e.getMessage());
        }
        return jsonObject;
    }

    /**
     * 给事件添加支付通道字段
     */
    private JSONObject appendChannelProperties(JSONObject properties, String channel) {
        JSONObject jsonObject = properties;
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }

        // pay_channel_code is put before the test-user lookup, so if that lookup throws, the
        // channel field survives and only test_user is missing.
        try {
            // 支付通道
            jsonObject.put("pay_channel_code", channel);
            // 是否测试用户
            jsonObject.put("test_user", Yodo1OpsUser.getInstance().getUser().isTestUser());

        } catch (Exception e) {
            YLog.d(TAG,"In method appendChannelProperties, error: "+ e.getMessage());
        }
        return jsonObject;
    }

    /**
     * 给事件添加商品字段
     */
    private JSONObject appendProductProperties(JSONObject properties, ProductData productData) {
        // With no product, the caller's object is returned untouched, which may itself be null.
        if (productData == null) return properties;

        JSONObject jsonObject = properties;
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }

        // productData is cast to ChannelPayInfo on every put; a ProductData of another type throws
        // on the first cast, the catch logs it, and no product fields are added. item_type passes
        // the int from isRepeated through getSkuTypeNameByValue, so an unmatched value gives null
        // and the key is left out.
        try {
            // 商品ID
            jsonObject.put("item_code", ((ChannelPayInfo) productData).getProductId());
            // 渠道商品Id
            jsonObject.put("channel_item_code", ((ChannelPayInfo) productData).getChannelFid());
            // 商品名称
            jsonObject.put("item_name", ((ChannelPayInfo) productData).getProductName());
            // 商品类型字符串
            jsonObject.put("item_type", Yodo1PruchaseTrackUtil.getSkuTypeNameByValue(((ChannelPayInfo) productData).isRepeated()));
            // 商品价格
            jsonObject.put("item_price", ((ChannelPayInfo) productData).getProductPrice());
            // 货币类型
            jsonObject.put("currency", ((ChannelPayInfo) productData).getCurrency());

        } catch (Exception e) {
            YLog.d(TAG,"In method appendProductProperties, error: "+ e.getMessage());
        }
        return jsonObject;
    }

    /**
     * 给事件添加订单字段
     */
    private JSONObject appendOrderProperties(JSONObject properties, ProductData productData, String orderStatus) {
        if (productData == null) return properties;

        JSONObject jsonObject = properties;
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }

        // orderStatus is chosen by each track method from its success flag, for example "created"
        // or "failed" for order creation.
        try {
            // 订单号
            jsonObject.put("order_id", ((ChannelPayInfo) productData).getOrderId());
            // 订单状态 created paid verified consumed failed
            jsonObject.put("order_status", orderStatus);

        } catch (Exception e) {
            YLog.d(TAG,"In method appendOrderProperties, error: "+ e.getMessage());
            // Returning here skips the channel order id block, so a failed order_id put leaves the
            // event without either order field.
            return jsonObject;
        }

        // 渠道订单号
        try {
            // channel_order_id comes from the "channelOrderId" key of the JSON response string; a
            // response that does not parse throws into the catch, and optString gives an empty
            // string for a missing key, so in both cases the field is simply omitted.
            String response = ((ChannelPayInfo) productData).getResponse();
            JSONObject jsonResponse = new JSONObject(response);
            String channelOrderId = jsonResponse.optString("channelOrderId");
            if (!TextUtils.isEmpty(channelOrderId)) {
                jsonObject.put("channel_order_id", channelOrderId);
            }
        } catch (Exception e) {
            YLog.i(TAG,e);
        }

        return jsonObject;
    }

    /**
     * 添加IAP 查询商品相关事件字段属性
     */
    private JSONObject appendIAPQueryTrackData(JSONObject properties, IAPQueryTrackData iapQueryTrackData) {
        // Without query data, the object is returned unchanged and no device or store fields are
        // added.
        if (iapQueryTrackData == null) return properties;

        JSONObject jsonObject = properties;
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }

        try {
            // GMS 信息
            jsonObject.put("is_gms_available", iapQueryTrackData.is_gms_available);
            jsonObject.put("gms_version", iapQueryTrackData.gms_version);
            // Playstore
            jsonObject.put("is_from_playstore", iapQueryTrackData.is_from_playstore);
            jsonObject.put("is_playstore_installed", iapQueryTrackData.is_playstore_installed);
            jsonObject.put("is_playstore_enabled", iapQueryTrackData.is_playstore_enabled);
            jsonObject.put("playstore_version", iapQueryTrackData.playstore_version);

            // The nested query_products object is built only when init_check exists and has a
            // non-empty result; otherwise only the flat device and store fields are sent.
            if (iapQueryTrackData.init_check != null && !TextUtils.isEmpty(iapQueryTrackData.init_check.result)) {
                JSONObject jsonQueryProducts = new JSONObject();

                // result starts as FAIL and the chain checks the steps in order, so the first
                // failing step is reported. For example, init SUCCESS, pre-query SUCCESS and
                // product detail FAIL gives result FAIL with fail_step "query_product_detail". If
                // no branch matches, such as init SUCCESS with an empty pre-query result, result
                // stays FAIL with no fail_step.
                String result = IAPQueryTrackData.QueryProgressResult.FAIL.name;
                String fail_step = null;
                String error_code = null;
                String error_message = null;

                // 是否初始化成功
                if (TextUtils.equals(iapQueryTrackData.init_check.result, IAPQueryTrackData.QueryProgressResult.FAIL.name)) {
                    result = IAPQueryTrackData.QueryProgressResult.FAIL.name;
                    fail_step = "init_check";
                    error_code = iapQueryTrackData.init_check.error_code;
                    error_message = iapQueryTrackData.init_check.error_message;
                } else if (TextUtils.equals(iapQueryTrackData.init_check.result, IAPQueryTrackData.QueryProgressResult.SUCCESS.name)
                        && TextUtils.equals(iapQueryTrackData.pre_query_check.result, IAPQueryTrackData.QueryProgressResult.FAIL.name)) {
                    // 是否预请求成功
                    result = IAPQueryTrackData.QueryProgressResult.FAIL.name;
                    fail_step = "pre_query_check";
                    error_code = iapQueryTrackData.pre_query_check.error_code;
                    error_message = iapQueryTrackData.pre_query_check.error_message;
                } else if (TextUtils.equals(iapQueryTrackData.init_check.result, IAPQueryTrackData.QueryProgressResult.SUCCESS.name)
                        && TextUtils.equals(iapQueryTrackData.pre_query_check.result, IAPQueryTrackData.QueryProgressResult.SUCCESS.name)
                        && TextUtils.equals(iapQueryTrackData.query_product_detail.result, IAPQueryTrackData.QueryProgressResult.FAIL.name)) {
                    // 是否查询商品成功
                    result = IAPQueryTrackData.QueryProgressResult.FAIL.name;
                    fail_step = "query_product_detail";
                    error_code = iapQueryTrackData.query_product_detail.error_code;
                    error_message = iapQueryTrackData.query_product_detail.error_message;
                } else if (TextUtils.equals(iapQueryTrackData.init_check.result, IAPQueryTrackData.QueryProgressResult.SUCCESS.name)
                        && TextUtils.equals(iapQueryTrackData.pre_query_check.result, IAPQueryTrackData.QueryProgressResult.SUCCESS.name)
                        && TextUtils.equals(iapQueryTrackData.query_product_detail.result, IAPQueryTrackData.QueryProgressResult.SUCCESS.name)) {
                    // 查询商品成功
                    result = IAPQueryTrackData.QueryProgressResult.SUCCESS.name;
                }

                jsonQueryProducts.put("result", result);
                // Empty or null step and error values are left out, so a fully successful query
                // yields only {"result": SUCCESS}.
                if (!TextUtils.isEmpty(fail_step)) {
                    jsonQueryProducts.put("fail_step", fail_step);
                }
                if (!TextUtils.isEmpty(error_code)) {
                    jsonQueryProducts.put("error_code", error_code);
                }
                if (!TextUtils.isEmpty(error_message)) {
                    jsonQueryProducts.put("error_message", error_message);
                }

                jsonObject.put("query_products", jsonQueryProducts);
            }
        } catch (Exception e) {
            YLog.d(TAG,"In method appendIAPQueryTrackData, error: "+ e.getMessage());
        }

        return jsonObject;
    }

    /**
     * 埋点 - 支付系统初始化
     * @param success           事件执行是否成功
     * @param errorCode         错误码
     * @param errorMessage      错误描述
     * @param durationInMilliseconds 执行耗时
     */
    public void track_iap_init(boolean success, int errorCode, String errorMessage, long durationInMilliseconds) {
        // 构建 JSONObject
        JSONObject properties = new JSONObject();
        // 添加公共字段
        properties = appendResultProperties(properties, success, errorCode, errorMessage, durationInMilliseconds);

        // 事件名称
        String eventId = "iap_init";
        // Init events carry only the result fields; there is no product, channel or order data at
        // this stage.
        a.a().a(eventId, properties);
    }

    /**
     * 埋点 - 点击购买商品
     */
    public void track_iap_purchase_start(Context context, ProductData productData, String channelCode,
                                         boolean success, int errorCode, String errorMessage, long durationInMilliseconds) {
        // 构建 JSONObject
        JSONObject properties = new JSONObject();
        // 添加公共字段
        properties = appendChannelProperties(properties, channelCode);
        // Each group writes distinct keys, so the order of these calls does not change the output;
        // the result fields are just added last.
        properties = appendProductProperties(properties, productData);
        properties = appendResultProperties(properties, success, errorCode, errorMessage, durationInMilliseconds);

        // 事件名称
        String eventId = "iap_purchase_start";
        a.a().a(eventId, properties);
    }

    /**
     * 埋点 - SDK 生成订单
     */
    public void track_iap_create_order(Context context, ProductData productData, String channelCode,
                                       boolean success, int errorCode, String errorMessage, long durationInMilliseconds) {
        // 构建 JSONObject
        JSONObject properties = new JSONObject();
        // 添加公共字段
        properties = appendChannelProperties(properties, channelCode);
        properties = appendProductProperties(properties, productData);
        // Order status follows the step: here success means the order was "created", and any
        // failure is recorded as "failed".
        String orderStatus = success ? "created" : "failed";
        properties = appendOrderProperties(properties, productData, orderStatus);
        properties = appendResultProperties(properties, success, errorCode, errorMessage, durationInMilliseconds);

        // 事件名称
        String eventId = "iap_create_order";
        a.a().a(eventId, properties);
    }

    /**
     * 埋点 - 调用三方支付接口
     */
    public void track_iap_third_party_pay(Context context, ProductData productData, String channelCode,
                                          boolean success, int errorCode, String errorMessage, long durationInMilliseconds,
                                          IAPQueryTrackData iapQueryTrackData) {
        // 构建 JSONObject
        JSONObject properties = new JSONObject();
        // 添加公共字段
        properties = appendChannelProperties(properties, channelCode);
        properties = appendProductProperties(properties, productData);
        String orderStatus = success ? "paid" : "failed";
        properties = appendOrderProperties(properties, productData, orderStatus);
        properties = appendResultProperties(properties, success, errorCode, errorMessage, durationInMilliseconds);
        // Query data is nested under query_products, so its own result never overwrites the
        // top-level result put just before.
        properties = appendIAPQueryTrackData(properties, iapQueryTrackData);

        // 事件名称
        String eventId = "iap_third_party_pay";
        a.a().a(eventId, properties);
    }

    /**
     * 埋点 - 校验订单
     */
    public void track_iap_verify_order(Context context, ProductData productData, String channelCode,
                                       boolean success, int errorCode, String errorMessage, long durationInMilliseconds,
                                       String triggerSource) {
        // 构建 JSONObject
        JSONObject properties = new JSONObject();
        // 添加公共字段
        properties = appendChannelProperties(properties, channelCode);
        properties = appendProductProperties(properties, productData);
        String orderStatus = success ? "verified" : "failed";
        properties = appendOrderProperties(properties, productData, orderStatus);
        properties = appendResultProperties(properties, success, errorCode, errorMessage, durationInMilliseconds);
        // 订单触发来源
        try {
            // trigger_source is put directly rather than through a helper; a null triggerSource
            // means the key is absent.
            properties.put("trigger_source", triggerSource);
        } catch (JSONException e) {
            YLog.d(TAG,"In method track_iap_verify_order, error: "+ e.getMessage());
        }
        // 事件名称
        String eventId = "iap_verify_order";
        a.a().a(eventId, properties);
    }

    /**
     * 埋点 - 订单发货
     */
    public void track_iap_consume_order(Context context, String[] orderIds,
                                        boolean success, int errorCode, String errorMessage, long durationInMilliseconds) {
        // 构建 JSONObject
        JSONObject properties = new JSONObject();
        // 添加公共字段
        try {
            // Consumption can cover several orders, so order_id is the comma-joined list, for
            // example {"o1","o2"} gives "o1,o2"; orderIds must not be null, and no product or
            // channel fields are added.
            properties.put("order_id", Yodo1PruchaseTrackUtil.getOrderidsStr(orderIds));
            String orderStatus = success ? "consumed" : "failed";
            properties.put("order_status", orderStatus);
        } catch (JSONException e) {
            YLog.d(TAG,"In method track_iap_consume_order, error: "+ e.getMessage());
        }
        // Result fields are appended after the order fields, as in the other track methods.
        properties = appendResultProperties(properties, success, errorCode, errorMessage, durationInMilliseconds);

        // 事件名称
        String eventId = "iap_consume_order";
        a.a().a(eventId, properties);
    }

}
