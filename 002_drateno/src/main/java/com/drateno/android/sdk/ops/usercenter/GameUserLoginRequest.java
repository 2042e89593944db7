/*
 * Fills the body of a game account login request from the inherited channel, app key and region
 * fields plus the user name and password set on it, and builds the text to sign.
 */
package com.drateno.android.sdk.ops.usercenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login of a game account (the Drateno account screen) by user name and password. The password
 * is set already MD5-encoded.
 */
public class GameUserLoginRequest extends UserCenterRequestBase {

	private String username;

	private String password;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	protected void fillRequestData(JSONObject dataJson) throws JSONException {
		dataJson.put("channel_code", channelCode);
		dataJson.put("game_appkey", gameAppkey);
		dataJson.put("username", username);
		dataJson.put("password", password);
		dataJson.put("region_code", regionCode);
	}

	@Override
	protected String getToSignString() {
		// The signed text joins a fixed domain prefix, the user name and the app key with no
		// separators.
		return "drateno.com" + username + gameAppkey;
	}
}
