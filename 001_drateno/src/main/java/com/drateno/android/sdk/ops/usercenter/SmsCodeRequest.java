/*
 * Builds the SMS-code body with channel, app key, phone, region, code type and area code. It signs
 * only the prefix, phone number and app key.
 */
package com.drateno.android.sdk.ops.usercenter;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsCodeRequest extends SignedRequest {
	/*数据格式：
		channel_code=渠道ID&game_appkey=游戏标识&phonenumber=手机号&region_code=地区码
		&type=验证码类型&area_code=手机区号
			  
		签名格式：
		 signature=MD5(drateno.com+手机号＋游戏标识）
	*/
	private String phoneNumber;
	private String type;
	private String areaCode;
	
	public void setPhoneNumber(String in) {phoneNumber = in;}
	public void setType(String in) {type = in;}
	public void setAreaCode(String in) {areaCode = in;}

	@Override
	protected void putParams(JSONObject data) throws JSONException {
		data.put("channel_code", channelCode);
		data.put("game_appkey", gameAppkey);
		data.put("phonenumber", phoneNumber);
		data.put("region_code",regionCode);
		
		// type and area_code are not part of the signature, and a null value leaves its key out of
		// the body.
		data.put("type",type);
		data.put("area_code",areaCode);
	}
	
	@Override
	protected String signSource() {
		return "drateno.com" + phoneNumber + gameAppkey;
	}
}
