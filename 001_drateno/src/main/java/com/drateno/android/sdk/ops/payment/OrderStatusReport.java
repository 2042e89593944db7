/*
 * Holds one order's status report and serializes it into a signed JSON body of the form {sign,
 * data}, which PaymentHelper.reportOrderStatus posts.
 */
package com.drateno.android.sdk.ops.payment;

import android.text.TextUtils;

import com.drateno.android.sdk.kit.YEncodeUtil;

import org.json.JSONObject;

public class OrderStatusReport {
    private String orderId;
    private String channelCode;

    private String statusCode;

    private String statusMsg;

    private String extra;

    public OrderStatusReport() {

    }

    @Override
    public String toString() {
        JSONObject json = toJson();
        return json.toString();
    }

    public JSONObject toJson() {
        // Order matters here. sign and data go into the outer object before extra is parsed, and
        // because data is the same object, later puts still appear. If extra is not valid JSON,
        // the catch keeps a body with the four base fields. Example: extra {"channelOrderId":"c9"}
        // adds data.channelOrderId "c9" and nests the whole object as data.extra.
        JSONObject objectJSON = new JSONObject();
        JSONObject DataJsonObject = new JSONObject();
        try {
            DataJsonObject.put("orderId", getOrderId());

            DataJsonObject.put("channelCode", getChannelCode());

            DataJsonObject.put("statusCode", getStatusCode());

            DataJsonObject.put("statusMsg", getStatusMsg());

            objectJSON.put("sign", getSign());
            objectJSON.put("data", DataJsonObject);

            if (!TextUtils.isEmpty(getExtra())) {
                JSONObject gameExtraJson = new JSONObject(getExtra());
                if (gameExtraJson.has("channelOrderId")) {
                    DataJsonObject.put("channelOrderId", gameExtraJson.getString("channelOrderId"));
                }

                DataJsonObject.put("extra", gameExtraJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objectJSON;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public String getSign() {
        // Recomputed on every call from the current orderId, so it follows any later setOrderId.
        return YEncodeUtil.MD5Encode("payment" + getOrderId());
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
