/*
 * Wraps the payment endpoints of the ops service. Each public method reads its URL from the
 * Yodo1OPSBuilder singleton and builds either a query string or a JSON body. That payload is
 * signed with an MD5 of a fixed prefix plus a key field and sent through the shared HTTP manager.
 * The reply reaches a listener and is turned into a callback. No request state is kept between
 * calls, and the lazily created singleton is the only shared state. The only answers given before
 * any request is sent are the empty-list rejections. The two private parsers pull error_code and
 * status out of a raw reply for queryOrder and submitPayment.
 */
package com.drateno.android.sdk.ops.payment;

import com.drateno.android.sdk.callback.Yodo1OpsCallback;
import com.drateno.android.sdk.kit.YEncodeUtil;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.net.HttpYodo1Listener;
import com.drateno.android.sdk.net.Yodo1HttpManage;
import com.drateno.android.sdk.net.Yodo1RequestListener;
import com.drateno.android.sdk.net.Yodo1SDKResponse;
import com.drateno.android.sdk.ops.Yodo1OPSBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentHelper {

    /**
     * Created lazily by getInstance; the helper has no other fields, so one shared instance serves
     * every caller.
     */
    private static PaymentHelper instance;

    /**
     * Private so that getInstance is the only way to obtain the helper.
     */
    private PaymentHelper() {

    }

    /**
     * 进行实例化操作
     */
    public static PaymentHelper getInstance() {
        // Built on first use; every later call returns that same object.
        if (instance == null) {
            instance = new PaymentHelper();
        }
        return instance;
    }

    /**
     * 获取回调接口返回的errorcode
     */
    private int parseErrorCode(String response) {
        // Yields -1 only when the reply is null or not a JSON object. A parsed object without
        // error_code yields 0 through optInt's default, and callers read that as no error.
        JSONObject result = null;
        try {
            if (response != null) {
                result = new JSONObject(response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int err = -1;
        if (result != null) {
            err = result.optInt("error_code");
        }
        return err;
    }

    /**
     * 获取回调接口返回的status
     */
    private int parseStatus(String response) {
        // Same scheme as parseErrorCode: -1 for null or unparseable text, and 0 when status is
        // absent. So queryOrder keeps polling for a body that parses but carries no status.
        JSONObject result = null;
        try {
            if (response != null) {
                result = new JSONObject(response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int status = -1;
        if (result != null) {
            status = result.optInt("status");
        }
        return status;
    }

    /**
     * 查询订单状态
     *
     * @param orderIds 订单号
     */
    public void queryOrderStatuses(final List<String> orderIds, final Yodo1OpsCallback callback) {
        // A null or empty list is rejected at once with Failed and an empty message, and no
        // request is sent.
        if (orderIds == null || orderIds.isEmpty()) {
            if (callback != null) {
                callback.onResult(Yodo1OpsCallback.ResultCode.Failed, "");
            }
            return;
        }
        String oidsString = "";
        // Joins the ids with commas and no trailing comma, e.g. ["a1","b2"] gives "a1,b2". This
        // exact string is both sent and signed, so the two must stay identical.
        for (int i = 0; i < orderIds.size(); i++) {
            if (i == orderIds.size() - 1) {
                oidsString = oidsString + orderIds.get(i);
            } else {
                oidsString = oidsString + orderIds.get(i) + ",";
            }
        }

        // The signature is the MD5 of a fixed prefix followed by the joined ids; changing the join
        // or the prefix here breaks the match with the server's check.
        String sign = YEncodeUtil.MD5Encode("drateno" + oidsString);
        String params = "orderids=" + oidsString + "&sign=" + sign;
        // The ids go into a GET query appended straight after the status URL, e.g.
        // url?orderids=a1,b2&sign=...
        String paymentOrderStatue = Yodo1OPSBuilder.getInstance().getPaymentOrderStatusUrl() + "?" + params;

        Yodo1HttpManage.getInstance().get(paymentOrderStatue, new Yodo1RequestListener() {

            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse sdkResponse) {
                // Only the transport outcome decides Success or Failed; the reply message is
                // handed on unparsed either way.
                if (sdkResponse.isSuccess()) {
                    if (callback != null) {
                        callback.onResult(Yodo1OpsCallback.ResultCode.Success, sdkResponse.getMessage());
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(Yodo1OpsCallback.ResultCode.Failed, sdkResponse.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 提交订单号
     */
    public void submitOrderIds(final List<String> orderIds, final Yodo1OpsCallback callback) {
        if (orderIds == null || orderIds.isEmpty()) {
            if (callback != null) {
                callback.onResult(Yodo1OpsCallback.ResultCode.Failed, "");
            }
            return;
        }
        // Builds the same comma-joined string as queryOrderStatuses, here with a StringBuilder.
        StringBuilder oidsString = new StringBuilder();
        for (int i = 0; i < orderIds.size(); i++) {
            if (i == orderIds.size() - 1) {
                oidsString.append(orderIds.get(i));
            } else {
                oidsString.append(orderIds.get(i)).append(",");
            }
        }
        // Concatenating the StringBuilder uses its current text, so the sign covers exactly the
        // ids placed in orderIds below.
        String sign = YEncodeUtil.MD5Encode("drateno" + oidsString);
        JSONObject job = new JSONObject();
        JSONObject dataJsonObj = new JSONObject();
        try {
            dataJsonObj.put("orderIds", oidsString.toString());
            // sourceType is always the string "1" for this request.
            dataJsonObj.put("sourceType", "1");
            job.put("data", dataJsonObj);
            job.put("sign", sign);
        } catch (Exception e) {
            // A JSON error is only logged; the request still goes out with whatever keys were
            // added before it.
            YLog.i("[PaymentHelper]", e);
        }
        String paymentCacheOrderInfos = Yodo1OPSBuilder.getInstance().getPaymentCacheOrderInfosUrl();

        // The body is posted as JSON text shaped like
        // {"data":{"orderIds":"a1,b2","sourceType":"1"},"sign":"..."}.
        Yodo1HttpManage.getInstance().post(paymentCacheOrderInfos, job.toString(), new Yodo1RequestListener() {

            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse sdkResponse) {
                if (sdkResponse.isSuccess()) {
                    if (callback != null) {
                        callback.onResult(Yodo1OpsCallback.ResultCode.Success, sdkResponse.getMessage());
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(Yodo1OpsCallback.ResultCode.Failed, sdkResponse.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Asks for a user's missing orders and converts the reply's data array into a
     * MissingOrdersResult of productId/orderId pairs. Here the sign is the MD5 of "payment" plus
     * uid, not of order ids as above.
     */
    public void queryMissingOrders(String uid, String gameAppkey, String regionCode, String channelCode, MissingOrdersCallback callback) {
        String url = Yodo1OPSBuilder.getInstance().getMissingOrdersUrl();

        JSONObject job = new JSONObject();
        JSONObject dataJsonObj = new JSONObject();
        try {
            dataJsonObj.put("uid", uid);
            dataJsonObj.put("gameAppkey", gameAppkey);
            dataJsonObj.put("regionCode", regionCode);
            dataJsonObj.put("channelCode", channelCode);

            String sign = YEncodeUtil.MD5Encode("payment" + uid);
            job.put("sign", sign);
            job.put("data", dataJsonObj);
        } catch (Exception e) {
            YLog.i("[PaymentHelper]", e);
        }

        Yodo1HttpManage.getInstance().post(url, job, new HttpYodo1Listener() {
            @Override
            public void onSuccess(int code, String message, JSONObject content) {
                try {
                    // Any missing key, non-object item or non-string field throws, and the catch
                    // below turns the whole reply into onFailure with the server's code and
                    // message. So callers never get a partial list, while an empty data array
                    // gives an empty order list.
                    MissingOrdersResult result = new MissingOrdersResult();
                    List<MissingOrdersResult.MissingOrder> orders = new ArrayList<>();
                    result.setCode(code);
                    result.setMessage(message);
                    //Handle Data
                    JSONArray data = content.getJSONArray("data");
                    YLog.i("[PaymentHelper]", "missordersV2 length:" + data.length());
                    for (int i = 0; i < data.length(); i++) {
                        MissingOrdersResult.MissingOrder order = new MissingOrdersResult.MissingOrder();
                        JSONObject item = (JSONObject) data.get(i);
                        order.setProductId(item.getString("productId"));
                        order.setOrderId(item.getString("orderId"));
                        orders.add(order);
                    }
                    result.setOrders(orders);
                    if (callback != null) {
                        callback.onSuccess(code, message, result);
                    }
                } catch (Exception e) {
                    YLog.i("[PaymentHelper]", e);
                    if (callback != null) {
                        callback.onFailure(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // A transport or server failure is passed through with its code and text
                // unchanged.
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }

    /**
     * Sends a batch of order ids with a millisecond timestamp and reports which of them the server
     * lists as not existing or not paid.
     */
    public void syncOrderStatus(String[] orderIds, SyncOrderCallback callback) {
        String url = Yodo1OPSBuilder.getInstance().getSyncOrderStatusUrl();

        JSONObject job = new JSONObject();
        JSONObject dataJsonObj = new JSONObject();
        JSONArray array = new JSONArray();
        // One timestamp read feeds both the data field and the sign. That lets the server rebuild
        // MD5("payment" + timestamp) from the value it receives.
        long timestamp = System.currentTimeMillis();
        try {
            dataJsonObj.put("timestamp", String.valueOf(timestamp));

            // Ids travel as a JSON array here, not as the comma-joined string used by the methods
            // above.
            for (String orderId : orderIds) {
                array.put(orderId);
            }
            dataJsonObj.put("orderIds", array);

            String sign = YEncodeUtil.MD5Encode("payment" + timestamp);
            job.put("sign", sign);
            job.put("data", dataJsonObj);
        } catch (Exception e) {
            YLog.i("[PaymentHelper]", e);
        }

        Yodo1HttpManage.getInstance().post(url, job, new HttpYodo1Listener() {
            @Override
            public void onSuccess(int code, String message, JSONObject content) {
                try {
                    SyncOrderResult result = new SyncOrderResult();
                    SyncOrderResult.SyncOrderData resultData = new SyncOrderResult.SyncOrderData();
                    result.setData(resultData);
                    // The lists are attached to the result before they are filled, so the adds
                    // below show up in the delivered result by reference.
                    List<String> notExistOrders = new ArrayList<>();
                    List<String> notPayOrders = new ArrayList<>();
                    resultData.setNotExistOrders(notExistOrders);
                    resultData.setNotPayOrders(notPayOrders);
                    result.setCode(code);
                    result.setMessage(message);
                    //Handle Data
                    JSONObject data = content.getJSONObject("data");
                    // Both arrays are required. A missing one, or an element that is not a string
                    // at the casts below, throws and ends in onFailure instead of onSuccess.
                    JSONArray notExistOrdersJsonArray = data.getJSONArray("notExistOrders");
                    JSONArray notPayOrdersJsonArray = data.getJSONArray("notPayOrders");
                    YLog.i("[PaymentHelper]", "syncOrderStatusFromUnity length:" + data.length());
                    for (int i = 0; i < notExistOrdersJsonArray.length(); i++) {
                        notExistOrders.add((String) notExistOrdersJsonArray.get(i));
                    }
                    for (int i = 0; i < notPayOrdersJsonArray.length(); i++) {
                        notPayOrders.add((String) notPayOrdersJsonArray.get(i));
                    }
                    if (callback != null) {
                        callback.onSuccess(code, message, result);
                    }
                } catch (Exception e) {
                    YLog.i("[PaymentHelper]", e);
                    if (callback != null) {
                        callback.onFailure(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }

    /**
     * Posts the query as a JSON object and hands the caller's listener straight to the HTTP
     * manager, so there is none of the status mapping that queryOrder applies.
     */
    public void postQueryOrder(String orderid, String paymentChannel, HttpYodo1Listener listener) {

        OrderQuery orderQuery = new OrderQuery(orderid, paymentChannel);
        String paymentOrderStatue = Yodo1OPSBuilder.getInstance().getQueryOrderUrl();

        Yodo1HttpManage.getInstance().post(paymentOrderStatue, orderQuery.toJson(), listener);
    }

    /**
     * Maps one order-status poll onto a QueryResultCode that tells the caller whether to keep
     * polling.
     */
    public void queryOrder(String orderId, String paymentChannel, final OrderQueryCallback callback) {
        OrderQuery orderQuery = new OrderQuery(orderId, paymentChannel);
        String json = orderQuery.toJsonString();
        String url = Yodo1OPSBuilder.getInstance().getQueryOrderUrl();

        Yodo1HttpManage.getInstance().post(url, json, new Yodo1RequestListener() {

            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse sdkResponse) {
                String response = sdkResponse.getResponseString();

                if (sdkResponse.isSuccess()) {
                    // Trace of the mapping: error_code 10 stops with STOP_LOOP_UNKNOWN. With
                    // error_code 0, status 0 continues polling, status 2 stops as failed and any
                    // other status, e.g. 1, stops as successful. Any other error_code, including
                    // -1 for an unparseable body, stops as failed.
                    int error = parseErrorCode(response);
                    int status = parseStatus(response);
                    if (error == 10) {
                        callback.onResult(QueryResultCode.STOP_LOOP_UNKNOWN, response);
                    } else if (error == 0) {
                        switch (status) {
                            case 0:
                                if (callback != null) {
                                    callback.onResult(QueryResultCode.CONTINUE_LOOP_UNKNOWN, response);
                                }
                                break;
                            case 2:
                                if (callback != null) {
                                    callback.onResult(QueryResultCode.STOP_LOOP_FAILED, response);
                                }
                                break;
                            default:
                                if (callback != null) {
                                    callback.onResult(QueryResultCode.STOP_LOOP_SUCCESSFUL, response);
                                }
                                break;
                        }
                    } else {
                        callback.onResult(QueryResultCode.STOP_LOOP_FAILED, response);
                    }
                } else {
                    // A transport failure reports NET_ERROR with a fixed message instead of the
                    // reply body.
                    String errorString = "queryOrder,network error";
                    YLog.e(errorString);
                    if (callback != null) {
                        callback.onResult(QueryResultCode.NET_ERROR, errorString);
                    }
                }
            }
        });
    }

    /**
     * 发起支付请求
     */
    public void submitPayment(PaymentRequest2 request, final Yodo1OpsCallback callback) {
        // request.toString() builds the signed JSON body, recomputing the sign from the request's
        // current orderId.
        String url = Yodo1OPSBuilder.getInstance().getPaymentRequestUrl();

        Yodo1HttpManage.getInstance().post(url, request.toString(),
                new Yodo1RequestListener() {
                    @Override
                    public void onYodo1RequestComplete(Yodo1SDKResponse sdkResponse) {
                        String response = sdkResponse.getResponseString();
                        // Success needs both a good transport result and error_code 0, and a body
                        // that parses but lacks error_code also counts as 0. The raw reply goes to
                        // the callback in both outcomes.
                        if (sdkResponse.isSuccess()
                                && parseErrorCode(response) == 0) {
                            if (callback != null) {
                                callback.onResult(Yodo1OpsCallback.ResultCode.Success, response);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(Yodo1OpsCallback.ResultCode.Failed, response);
                            }
                        }
                    }
                });
    }

    /**
     * 上报订单状态
     */
    public void reportOrderStatus(OrderStatusReport statusReport, final Yodo1OpsCallback callback) {
        // The report's toJson carries its own sign. On success only the server message is
        // forwarded and the content object is ignored.
        String reportOrderStatusUrl = Yodo1OPSBuilder.getInstance().getReportOrderStatusUrl();

        Yodo1HttpManage.getInstance().post(reportOrderStatusUrl, statusReport
                .toJson(), new HttpYodo1Listener() {

            @Override
            public void onSuccess(int statuscode, String message, JSONObject content) {
                if (callback != null) {
                    callback.onResult(Yodo1OpsCallback.ResultCode.Success, message);
                }
            }

            @Override
            public void onFailure(int statuscode, String content) {
                if (callback != null) {
                    callback.onResult(Yodo1OpsCallback.ResultCode.Failed, content);
                }
            }
        });
    }

    public void postOrderInfo(PaymentRequest request, final Yodo1OpsCallback callback) {
        String url = Yodo1OPSBuilder.getInstance().getOrderInfoUrl();

        // Unlike reportOrderStatus, success forwards the reply content as JSON text rather than
        // the message.
        Yodo1HttpManage.getInstance().post(url, request.toJson(), new HttpYodo1Listener() {

            @Override
            public void onSuccess(int statusCode, String message, JSONObject yodo1Response) {
                if (callback != null) {
                    callback.onResult(Yodo1OpsCallback.ResultCode.Success, yodo1Response.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                if (callback != null) {
                    callback.onResult(Yodo1OpsCallback.ResultCode.Failed, message);
                }
            }
        });
    }
}
