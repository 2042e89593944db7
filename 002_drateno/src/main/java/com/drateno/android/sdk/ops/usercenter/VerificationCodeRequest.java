/*
 * Builds a request for a phone verification code, sending channel, app key, phone number, region,
 * type and area code. The signed text is a fixed prefix, then the phone number, then the app key.
 */
package com.drateno.android.sdk.ops.usercenter;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationCodeRequest extends UserCenterRequestBase {

	private String phoneNumber;

	private String areaType;

	private String areaCode;

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setAreaType(String areaType) {
		this.areaType = areaType;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	@Override
	protected void fillRequestData(JSONObject dataJson) throws JSONException {
		dataJson.put("channel_code", channelCode);
		dataJson.put("game_appkey", gameAppkey);
		dataJson.put("phonenumber", phoneNumber);
		dataJson.put("region_code", regionCode);
		// The areaType value goes out under the key "type".
		dataJson.put("type", areaType);
		dataJson.put("area_code", areaCode);
	}

	@Override
	protected String getToSignString() {
		return "drateno.com" + phoneNumber + gameAppkey;
	}

}
