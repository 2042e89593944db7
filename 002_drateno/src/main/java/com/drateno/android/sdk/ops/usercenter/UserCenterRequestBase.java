/*
 * Base for user-center requests: subclasses supply the data fields and the text to sign.
 * getSubmitString wraps both into one JSON body holding a data object and a sign value. Set the
 * shared channel, app key, region, game type and channel version before submitting; each subclass
 * picks which of them it sends.
 */
package com.drateno.android.sdk.ops.usercenter;

import com.drateno.android.sdk.kit.YEncodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserCenterRequestBase {
    protected String channelCode;

	protected String gameAppkey;
	
	protected String regionCode;
	
	protected String game_type;
	
	protected String channel_version;

	
	public void setGame_type(String game_type) {
        this.game_type = game_type;
    }
	
	

    public void setChannel_version(String channel_version) {
        this.channel_version = channel_version;
    }



    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setGameAppkey(String gameAppkey) {
		this.gameAppkey = gameAppkey;
	}
	
	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}
	
	public String getSubmitString(){
        /**整个post数据**/
		JSONObject bodyJson = new JSONObject();
        /**postjson data**/
		JSONObject dataJson = new JSONObject();
		// The sign is computed from getToSignString before any data is filled. It therefore
		// depends only on fields already set, not on the JSON.
		String signedString=YEncodeUtil.MD5Encode(getToSignString());
		try {
			fillRequestData(dataJson);
			bodyJson.put("data", dataJson);
			bodyJson.put("sign", signedString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bodyJson.toString();
	}
	
	protected abstract void fillRequestData(JSONObject dataJson) throws JSONException;
	protected abstract String getToSignString();
}
