/*
 * Builds the user-center request that registers an account by phone. fillRequestData writes the
 * setter values, plus the channel, app key and region fields it inherits, into the request data,
 * and getToSignString gives the text that gets signed. The setters must run before either is
 * built.
 */
package com.drateno.android.sdk.ops.usercenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration of a game account by phone number, with the verification code sent to that phone.
 * The password is set already MD5-encoded.
 */
public class GameUserRegPhoneRequest extends UserCenterRequestBase {

	// 手机号
	private String phoneNumber;

	// 密码
	private String password;

	// 验证码
	private String verificationcode;

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setVerificationcode(String verificationcode) {
		this.verificationcode = verificationcode;
	}

	/**
	 * A setter that is never called leaves its field null, and org.json drops any key that is put
	 * with a null value.
	 */
	@Override
	protected void fillRequestData(JSONObject dataJson) throws JSONException {
		dataJson.put("channel_code", channelCode);
		dataJson.put("game_appkey", gameAppkey);
		dataJson.put("phonenumber", phoneNumber);
		dataJson.put("password", password);
		dataJson.put("region_code", regionCode);
		dataJson.put("verificationcode", verificationcode);
	}

	/**
	 * The parts are joined with no separator, in a different order from the data fields. A null
	 * field joins as the text null.
	 */
	@Override
	protected String getToSignString() {
		return "drateno.com" + phoneNumber + gameAppkey + verificationcode + password;
	}
}
