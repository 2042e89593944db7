/*
 * Builds a password-update body that carries the phone number, password and verification code. The
 * signed text joins a fixed prefix, the phone number and the verification code.
 */
package com.drateno.android.sdk.ops.usercenter;

import com.drateno.android.sdk.kit.YLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdRequest extends UserCenterRequestBase {

	// 手机号
	private String phoneNumber;

	// 密码
	private String password;

	// 验证码
	private String verificationCode;

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}

	@Override
	protected void fillRequestData(JSONObject dataJson) throws JSONException {
		dataJson.put("phonenumber", phoneNumber);
		dataJson.put("password", password);
		dataJson.put("verificationcode", verificationCode);
	}

	/**
	 * The debug line logs only the prefix and the phone number, which is shorter than the text
	 * actually returned and signed.
	 */
	@Override
	protected String getToSignString() {
		YLog.d("submit str, sign = " + "drateno.com" + phoneNumber);
		return "drateno.com" + phoneNumber + verificationCode;
	}
}
