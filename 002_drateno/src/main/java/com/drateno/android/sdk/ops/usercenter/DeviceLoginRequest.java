/*
 * Builds a device-login body: the data holds channel, app key, device id and region. The signed
 * text is a fixed prefix followed by the device id and then the app key.
 */
package com.drateno.android.sdk.ops.usercenter;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceLoginRequest extends UserCenterRequestBase {
	
	//设备id
	private String deviceId;
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	@Override
	protected void fillRequestData(JSONObject dataJson) throws JSONException {
		dataJson.put("channel_code", channelCode);
		dataJson.put("game_appkey", gameAppkey);
		dataJson.put("device_id", deviceId);
		dataJson.put("region_code", regionCode);
	}

	@Override
	protected String getToSignString() {
		return "drateno.com" + deviceId + gameAppkey;
	}

}
