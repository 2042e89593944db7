/*
 * Extends the account-login request but builds its own body and signature from phone number,
 * verification code and a separately stored password.
 */
package com.drateno.android.sdk.ops.usercenter;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegisterRequest extends AccountLoginRequest {
	/*数据格式：
		 channel_code=渠道ID&game_appkey=游戏标识&phonenumber=手机号&password=密码&region_code=地区码&verificationcode=验证码
		 签名格式：
		 signature=MD5(drateno.com+手机号+游戏标识+验证码+密码）
	*/
	private String phoneNumber;
	private String verificationCode;
	private String password2;
	
	public void setPhoneNumber(String in) {phoneNumber = in;}
	@Override
	public void setPassword(String in) {password2 = in;}
	public void setVerificationCode(String in) { verificationCode = in;}
	
	@Override
	protected void putParams(JSONObject data) throws JSONException {
		data.put("channel_code", channelCode);
		data.put("game_appkey", gameAppkey);
		data.put("phonenumber", phoneNumber);
		data.put("password", password2);
		data.put("region_code",regionCode);
		data.put("verificationcode",verificationCode);
	}
	
	@Override
	protected String signSource() {
		// Unlike account login, the signature includes the password, already MD5-hashed by the
		// caller, as well as the verification code.
		return "drateno.com" + phoneNumber + gameAppkey + verificationCode + password2;
	}
}
