/*
 * Base for every user-center request. Subclasses supply the body fields and the string to sign,
 * and toSignedString wraps them as {"data": {...}, "sign": md5}.
 */
package com.drateno.android.sdk.ops.usercenter;

import com.drateno.android.sdk.kit.YEncodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SignedRequest {
	protected String gameAppkey;
	protected String channelCode;
	protected String regionCode;
	protected String gameType;
	protected String channelVersion;
	
	public void setGameType(String in) { gameType = in; }
	public void setChannelVersion(String in) {channelVersion = in;}
	public void setChannelCode(String in) { channelCode = in; }
	public void setGameAppkey(String in) { gameAppkey = in; }
	public void setRegionCode(String in) { regionCode = in; }

	protected abstract String signSource();
	protected abstract void putParams(JSONObject data) throws JSONException;
	
	public String toSignedString() {
		JSONObject data = new JSONObject();
		JSONObject json = new JSONObject();
		// The sign is computed before the try, so an exception from signSource is not caught here.
		// A JSONException from putParams is only printed, and whatever was already added is still
		// returned.
		String sign = YEncodeUtil.MD5Encode(signSource());
		
		try {
			putParams(data);
			
			json.put("data", data);
			json.put("sign", sign);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json.toString();
	}
}
