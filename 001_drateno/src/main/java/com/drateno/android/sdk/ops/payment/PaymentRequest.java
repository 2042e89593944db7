/*
 * Holds the fields of a payment request, filled through setters and serialized by toJson into
 * {"sign":…, "data":{…}}. The sign is the MD5 of "payment" followed by the timestamp, and the
 * timestamp is taken in milliseconds when the object is created. toString returns the same JSON as
 * text.
 */
package com.drateno.android.sdk.ops.payment;

import com.drateno.android.sdk.kit.YEncodeUtil;

import org.json.JSONObject;

public class PaymentRequest {
	private String appKey;
	private String productId;
	private String productName;
	/**
	 * The timestamp is fixed at construction, so repeated toJson calls on one request give the
	 * same timestamp and sign.
	 */
	private String timestamp = Long.toString(System.currentTimeMillis());
	private String uid;
	private String yid;
	private String channelCode;
	
	private String createSign(){		
		// Only the timestamp is signed, not the product or user fields. For example, timestamp
		// 1000 gives the MD5 of "payment1000".
		String seqstr = "payment" + timestamp;
		return YEncodeUtil.MD5Encode(seqstr);
	}
	@Override
	public String toString(){
		return toJson().toString();
	}
	
	public JSONObject toJson(){
		JSONObject paymentReq = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// org.json put with a null value removes the key, so fields whose setter was never
			// called are left out of data.
			data.put("appKey", appKey);
			data.put("productId", productId);
			data.put("productName", productName);
			data.put("uid", uid);
			data.put("yid", yid);
			data.put("timestamp", timestamp);
			data.put("channelCode", channelCode);
			
			paymentReq.put("sign", createSign());
			paymentReq.put("data", data);
		} catch (Exception e) {			
			e.printStackTrace();
		}		
		return paymentReq;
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
	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

}
