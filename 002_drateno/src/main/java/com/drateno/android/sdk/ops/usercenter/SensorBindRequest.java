/*
 * Builds a body that links a user id to a distinct id, with only those two keys in data. The
 * signed text is a fixed prefix plus the distinct id alone.
 */
package com.drateno.android.sdk.ops.usercenter;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorBindRequest extends UserCenterRequestBase {

	// 神策id
	private String distinctId;

	private String userId;

	public void setDistinctId(String distinctId) {
		this.distinctId = distinctId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	protected void fillRequestData(JSONObject dataJson) throws JSONException {
		dataJson.put("distinctId", distinctId);
		dataJson.put("userId", userId);
	}

	@Override
	protected String getToSignString() {
		return "payment" + distinctId;
	}

}
