/*
 * Builds a channel-login body from the shared channel, app key, region, game type and channel
 * version, plus three free-form arguments. The signed text covers the prefix, channel, app key,
 * region and arg1 only.
 */
package com.drateno.android.sdk.ops.usercenter;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterLoginRequest extends UserCenterRequestBase {
    /**
     * 渠道用户身份标识
     */
    private String arg1;

    /**
     * 渠道用户会话标识
     */
    private String arg2;

    private String arg3;

    public void setArg1(String arg1){
        this.arg1 = arg1;
    }

    public void setArg2(String arg2){
        this.arg2 = arg2;
    }
    public void setArg3(String arg3){
        this.arg3 = arg3;
    }

    /**
     * With Android's org.json, put with a null value removes the key. Any field never set is
     * therefore left out of data rather than sent as null.
     */
    @Override
    protected void fillRequestData(JSONObject dataJson) throws JSONException {
        dataJson.put("channel_code", channelCode);
        dataJson.put("game_appkey", gameAppkey);//游戏唯一标示
        dataJson.put("region_code", regionCode);
        dataJson.put("game_type",game_type);
        dataJson.put("channel_version",channel_version);
        dataJson.put("arg1",arg1);
        dataJson.put("arg2",arg2);
        dataJson.put("arg3",arg3);

    }

    @Override
    protected String getToSignString() {
        // In Java, a null field joins the signed text as the letters "null". For example, channel
        // "c", key "k", region "r" and a missing arg1 give prefix + "ckrnull".
        return "drateno.com" + channelCode + gameAppkey + regionCode + arg1;
    }
}
