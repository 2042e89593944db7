/*
 * Declares the callback for an activation code check, which reports the outcome, an error code and
 * text, and the reward data as a JSONObject.
 */
package com.drateno.android.sdk.callback;

import com.drateno.sdk.adapter.callback.Yodo1ResultCallback;

import org.json.JSONObject;

/**
 * Result of an activation code check. On success reward holds the server's reward object and
 * rewardDes its description.
 */
public interface Yodo1VerifyCodeCallback {

    void onResult(Yodo1ResultCallback.ResultCode resultCode, int errorCode, String errorMsg,
                  JSONObject reward, String rewardDes);
}
