/*
 * Wraps an order id and an optional JSON extra and renders them as a body: a "data" object holding
 * the order id, plus a "sign" string built from that id. getSubmitString returns this body as text
 * and getPostBody returns the JSONObject itself. Both build it the same way, fresh on each call.
 */
package com.drateno.android.sdk.ops.payment;

import android.text.TextUtils;

import com.drateno.android.sdk.kit.YEncodeUtil;
import com.drateno.android.sdk.ops.Yodo1HttpKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo {

    private String orderId;
    private String extraString;

    @Deprecated
    public OrderInfo(String orderId) {
        this.orderId = orderId;
    }

    public OrderInfo(String orderId, String extra) {
        this.orderId = orderId;
        this.extraString = extra;
    }

    public String getSubmitString() {
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put(Yodo1HttpKeys.KEY_order_id, orderId);
            json.put("data", data);
            json.put("sign", getSignString(orderId));

            // The extra is added to data after data is already inside json. This works because
            // json holds a reference to the same data object. If extraString is not valid JSON,
            // the exception is caught and the body comes back with the order id and sign but no
            // extra.
            if (!TextUtils.isEmpty(extraString)) {
                JSONObject extraObject = new JSONObject(extraString);
                data.put(Yodo1HttpKeys.KEY_extra, extraObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public JSONObject getPostBody() {
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put(Yodo1HttpKeys.KEY_order_id, orderId);
            json.put("data", data);
            json.put("sign", getSignString(orderId));

            if (!TextUtils.isEmpty(extraString)) {
                JSONObject extraObject = new JSONObject(extraString);
                data.put(Yodo1HttpKeys.KEY_extra, extraObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    private String getSignString(String orderId) {
        // The sign covers only the order id: for id "42", the string "payment42" goes to
        // YEncodeUtil.MD5Encode.
        String temp = "payment" + orderId;
        return YEncodeUtil.MD5Encode(temp);
    }
}
