/*
 * Holds one order status report and renders it as the signed JSON body that
 * PaymentHelper.reportOrderStatus posts: {sign, data{orderId, channelCode, statusCode,
 * statusMsg}}, with optional extra fields.
 */
package com.drateno.android.sdk.ops.payment;

import android.text.TextUtils;

import com.drateno.android.sdk.kit.YEncodeUtil;

import org.json.JSONObject;

public class ReportOrderBean {
	private String orderId;
	private String channelCode;
	private String statusCode;
	private String statusMsg;
	private String extra;

	public ReportOrderBean() {
	}

	@Override
	public String toString() {
		return toJSONString().toString();
	}

	/**
	 * Returns a JSONObject despite its name. data is put into body before the extra fields are
	 * added, and this still works because body holds the same data object. extra must be JSON
	 * object text, and its channelOrderId, if present, is copied into data; if extra fails to
	 * parse, the body goes out without it.
	 */
	public JSONObject toJSONString() {
		JSONObject body = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("orderId", getOrderId());
			data.put("channelCode", this.getChannelCode());
			data.put("statusCode", getStatusCode());
			data.put("statusMsg", getStatusMsg());

			body.put("sign", getSign());
			body.put("data", data);
			
			if (!TextUtils.isEmpty(extra)) {
				JSONObject extra = new JSONObject(getExtra());
				if (extra.has("channelOrderId"))
					data.put("channelOrderId", extra.getString("channelOrderId"));
				data.put("extra", extra);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return body;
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

	/**
	 * The MD5 of "payment" plus the order id, so orderId must be set before rendering.
	 */
	public String getSign() {
		String unsigned = "payment" + getOrderId();
		return YEncodeUtil.MD5Encode(unsigned);
	}
	
	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
