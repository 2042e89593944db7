/*
 * Fills the device-login body with channel, app key, device id and region, and signs the fixed
 * prefix plus device id and app key; SignedRequest.toSignedString combines both.
 */
package com.drateno.android.sdk.ops.usercenter;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceLoginRequest extends SignedRequest {
	private String deviceId;
	
	public void setDeviceId(String in) {deviceId = in;}
	
	@Override
	protected void putParams(JSONObject data) throws JSONException {
		data.put("channel_code", channelCode);
		data.put("game_appkey", gameAppkey);
		data.put("device_id", deviceId);
		data.put("region_code",regionCode);
	}

	@Override
	protected String signSource() {
		return "drateno.com" + deviceId + gameAppkey;
	}
}
