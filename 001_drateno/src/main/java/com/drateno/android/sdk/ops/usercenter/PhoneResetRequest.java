/*
 * Builds the password-reset body from only phone number, password and verification code; no
 * channel, app key or region is sent.
 */
package com.drateno.android.sdk.ops.usercenter;

import com.drateno.android.sdk.kit.YLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneResetRequest extends SignedRequest {
		/*数据格式：
			phonenumber=手机号&password=密码&verificationcode=验证码&
		  签名格式：
			signature=MD5(drateno.com+手机号+验证码）
		*/ 
		private String phoneNumber;
		private String verificationCode;
		private String password;
		
		public void setPhoneNumber(String in) {phoneNumber = in;}
		public void setPassword(String in) {password = in;}
		public void setVerificationCode(String in) { verificationCode = in;}
		
		@Override
		protected void putParams(JSONObject data) throws JSONException {
			data.put("phonenumber", phoneNumber);
			data.put("password", password);
			data.put("verificationcode", verificationCode);
		}
		
		@Override
		protected String signSource() {
			// The log masks everything after the phone number, so the verification code is not
			// written to it.
			YLog.i("submit str, sign = drateno.com" + phoneNumber + "******");
			return "drateno.com" + phoneNumber + verificationCode;
		}
	}
