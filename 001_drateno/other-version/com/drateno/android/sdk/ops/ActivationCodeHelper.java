/*
 * Redeems activation codes against the activation server. activateCode builds a GET URL from the
 * activation host in Yodo1OPSBuilder, the game app key, the channel code, the code and the device
 * id. It then reports the raw response body to a Yodo1OpsCallback as Success or Failed.
 * verifyActivationCode wraps that call using the configured channel code and parses the body into
 * either a reward object and comment or an error code and message for a Yodo1VerifyCodeCallback.
 * The class is a singleton created on first use.
 */
package com.drateno.android.sdk.ops;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.callback.Yodo1OpsCallback;
import com.drateno.android.sdk.callback.Yodo1VerifyCodeCallback;
import com.drateno.android.sdk.kit.YDeviceUtils;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.net.Yodo1HttpManage;
import com.drateno.android.sdk.net.Yodo1RequestListener;
import com.drateno.android.sdk.net.Yodo1SDKResponse;
import com.drateno.sdk.adapter.callback.Yodo1ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationCodeHelper {
    private static ActivationCodeHelper instance = null;

    private ActivationCodeHelper(){
    }

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static ActivationCodeHelper getInstance(){
        if(null == instance){
            instance = new ActivationCodeHelper();
        }
        return instance;
    }

    public void activateCode(final String channel_code,
                             final String activation_code,
                             final Yodo1OpsCallback callback) {
        String activateUrl = Yodo1OPSBuilder.getInstance().getActivateWithRewardUrl();
        // Values are joined into the query as given. For example, code ABC yields
        // ...activateWithReward?game_appkey=<key>&channel_code=<channel>&activation_code=ABC&dev_id=<id>.
        String params = "game_appkey=" + Yodo1Builder.getInstance().getGameAppkey() +
                "&channel_code=" + channel_code + "&activation_code=" + activation_code +
                "&dev_id=" + YDeviceUtils.getDeviceId(null);
        activateUrl += ("?" + params);
        Yodo1HttpManage.getInstance().get(activateUrl, new Yodo1RequestListener() {
            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse response) {
                // The body is read before the success check, so the callback receives the server
                // text in both outcomes.
                String errstr = response.getResponseString();
                if (response.isSuccess())
                {
                    // A null callback is allowed, and the response is then dropped.
                    if (callback != null)
                    {
                        callback.onResult(Yodo1OpsCallback.ResultCode.Success, errstr);
                    }
                } else
                {
                    if (callback != null)
                    {
                        callback.onResult(Yodo1OpsCallback.ResultCode.Failed, errstr);
                    }
                }
            }
        });
    }

    public void verifyActivationCode(final String activationCode, final Yodo1VerifyCodeCallback callback) {
        YLog.i("[Yodo1VerifyHelper]", "verifyActiveCode...activation_code:" + activationCode);
        String channelCode = Yodo1Builder.getInstance().getChannelCode();
        // This goes through getInstance(), which returns this same singleton.
        ActivationCodeHelper.getInstance().activateCode(channelCode, activationCode, new Yodo1OpsCallback() {
            @Override
            public void onResult(ResultCode resultCode, String data) {
                if (resultCode == Yodo1OpsCallback.ResultCode.Success)
                {
                    JSONObject reward = null;
                    String comment = "";
                    // reward is parsed before comment. If "reward" is missing, getJSONObject
                    // throws, so reward stays null and comment stays "", yet Success with code 0
                    // is still reported.
                    try
                    {
                        JSONObject dataObj = new JSONObject(data);
                        reward = dataObj.getJSONObject("reward");
                        comment = dataObj.getString("comment");
                    } catch (JSONException e1)
                    {
                        e1.printStackTrace();
                    }
                    // callback is used without a null check here, so callers of
                    // verifyActivationCode must pass one.
                    callback.onResult(Yodo1ResultCallback.ResultCode.Success, 0, "success", reward, comment);
                }
                else
                {
                    // These defaults survive when data is null or is not JSON. With JSON lacking
                    // the keys, optInt gives 0 and optString gives "". For example,
                    // {"error_code":7} yields code 7 and an empty message.
                    int errorCode = -1;
                    String errorString = null;
                    JSONObject errorJ = null;
                    try
                    {
                        if (data != null)
                            errorJ = new JSONObject(data);
                    } catch (JSONException e)
                    {
                        YLog.i("[Yodo1VerifyHelper]", e);
                    }
                    if (errorJ != null)
                    {
                        errorCode = errorJ.optInt("error_code");
                        errorString = errorJ.optString("error");
                    }
                    // A failure always carries a null reward and an empty comment.
                    callback.onResult(Yodo1ResultCallback.ResultCode.Failed, errorCode, errorString, null, "");
                }
            }
        });
    }
}
