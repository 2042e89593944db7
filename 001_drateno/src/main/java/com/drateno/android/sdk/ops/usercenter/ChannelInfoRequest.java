/*
 * Builds the channel-report body with the inherited game type and channel version plus three
 * free-form args. It signs the prefix with channel code, app key, region and arg1.
 */
package com.drateno.android.sdk.ops.usercenter;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelInfoRequest extends SignedRequest {
	private String arg1;
	private String arg2;
	private String arg3;
	
	public void setArg1(String in){arg1 = in;}
	public void setArg2(String in){arg2 = in;}
	public void setArg3(String in){arg3 = in;}
	
	@Override
	protected void putParams(JSONObject data) throws JSONException {
		data.put("channel_code", channelCode);
		data.put("game_appkey", gameAppkey);
		data.put("region_code", regionCode);
		data.put("game_type", gameType);
		data.put("channel_version", channelVersion);
		data.put("arg1", arg1);
		data.put("arg2", arg2);
		data.put("arg3", arg3);
	}

	@Override
	protected String signSource() {
		// A null arg1 or other part is concatenated as the text "null" in the sign source.
		return "drateno.com" + channelCode + gameAppkey + regionCode + arg1;
	}
}
