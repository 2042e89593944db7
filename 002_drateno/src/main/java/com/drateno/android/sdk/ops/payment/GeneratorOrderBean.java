/*
 * Collects the fields for an order-id request and turns them into a JSON body: a "data" object
 * with a "sign" string beside it. Callers fill the fields through the setters and then call
 * toJSONString or toString, each of which builds a new object from the current values.
 */
package com.drateno.android.sdk.ops.payment;

import com.drateno.android.sdk.kit.YEncodeUtil;

import org.json.JSONObject;

public class GeneratorOrderBean {

    private String appKey;
    private String productId;
    private String productName;
    private String uid;
    private String yid;
    private String timestamp;
    private String channelCode;

    public GeneratorOrderBean() {
        // The timestamp is fixed when the bean is made, so the sign stays the same across repeated
        // serialisations; a new order needs a new bean.
        timestamp = Long.toString(System.currentTimeMillis());
    }

    @Override
    public String toString() {
        return toJSONString().toString();
    }

    public JSONObject toJSONString() {
        JSONObject json = new JSONObject();
        JSONObject jsonData = new JSONObject();
        try {

            // Fields that were never set stay null, and org.json's put leaves out a key whose
            // value is null, so unset fields are missing from data.
            jsonData.put("appKey", appKey);
            jsonData.put("productId", productId);
            jsonData.put("productName", productName);
            jsonData.put("uid", uid);
            jsonData.put("yid", yid);
            jsonData.put("timestamp", timestamp);
            jsonData.put("channelCode", channelCode);

            json.put("sign", getSign());
            json.put("data", jsonData);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    private String getSign() {
        String temp = "payment" + timestamp;

        return YEncodeUtil.MD5Encode(temp);
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setYid(String yid) {
        this.yid = yid;
    }

    public void setChannelCode(String channelCode) { this.channelCode = channelCode; }

}
