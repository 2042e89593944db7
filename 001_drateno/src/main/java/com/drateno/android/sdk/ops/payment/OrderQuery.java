/*
 * Builds the signed request body for an order query in the form {"data":{"orderid":…,
 * "extra":{…}}, "sign":…}. The sign is the MD5 of "payment" followed by the order id. toJsonString
 * and toJson build the same structure, and only the return type differs.
 */
package com.drateno.android.sdk.ops.payment;

import android.text.TextUtils;

import com.drateno.android.sdk.kit.YEncodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderQuery {
	private String orderId;
	private String extra;
	
	public OrderQuery(String orderId, String extra) {
		this.orderId = orderId;
		this.extra = extra;
	}
	
	private String createSign(String orderId){		
		// For example, order id 123 is signed as the MD5 of "payment123". extra is not covered by
		// the sign.
		String seqstr = "payment" + orderId;
		return YEncodeUtil.MD5Encode(seqstr);
	}
	
	public String toJsonString(){
		JSONObject queryData = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("orderid", orderId);
			queryData.put("data", data);
			queryData.put("sign", createSign(orderId));
			// extra is added after data is already placed in queryData, and it still appears
			// because queryData holds the same data object. If extra is not JSON-object text, the
			// exception is caught and the body goes out without it.
			if(!TextUtils.isEmpty(extra)){
				data.put("extra", new JSONObject(extra));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return queryData.toString();
	}
	
	public JSONObject toJson(){
		JSONObject queryData = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("orderid", orderId);
			queryData.put("data", data);
			queryData.put("sign", createSign(orderId));
			if(!TextUtils.isEmpty(extra)){
				data.put("extra", new JSONObject(extra));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return queryData;
	}
}
