/*
 * Builds the account-login body with channel, app key, username, password and region. The
 * signature source is the fixed prefix, username and app key, so the password is not part of it.
 */
package com.drateno.android.sdk.ops.usercenter;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoginRequest extends SignedRequest {
	private String username;
	private String password;
	
	public void setUsername(String in) { username = in;	}
	public void setPassword(String in) { password = in; }
	
	@Override
	protected void putParams(JSONObject data) throws JSONException {
		data.put("channel_code", channelCode);
		data.put("game_appkey", gameAppkey);
		data.put("username", username);
		data.put("password", password);
		data.put("region_code",regionCode);
	}

	@Override
	protected String signSource() {
		return "drateno.com" + username + gameAppkey;
	}
}
