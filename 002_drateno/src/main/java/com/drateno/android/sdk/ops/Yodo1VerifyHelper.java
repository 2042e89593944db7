/*
 * Sends an activation code to the activation-code endpoint as a GET request and reports the
 * server's answer through a callback. The URL comes from the shared URL builder. The query string
 * joins the app key, the channel code, the activation code and a device id with "&", in that
 * order.
 */
package com.drateno.android.sdk.ops;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.base.Yodo1OpsCallback;
import com.drateno.android.sdk.kit.YDeviceUtils;
import com.drateno.android.sdk.net.Yodo1HttpManage;
import com.drateno.android.sdk.net.Yodo1RequestListener;
import com.drateno.android.sdk.net.Yodo1SDKResponse;

public class Yodo1VerifyHelper {
	private static Yodo1VerifyHelper mInstance;
	
	private Yodo1VerifyHelper() {
	}
	
	public static Yodo1VerifyHelper getInstance() {
		if (mInstance == null) {
			mInstance = new Yodo1VerifyHelper();
		}
		return mInstance;
	}
	
	public void VerifyActivationcode(String channel_code, String activation_code, final Yodo1OpsCallback callback) {
		String url = Yodo1OPSBuilder.getInstance().getActivationcode();
		String submitString = Yodo1HttpKeys.KEY_game_appkey + "=" + Yodo1Builder.getInstance().getGameAppkey()
						+ "&" + Yodo1HttpKeys.KEY_channel_code + "=" + channel_code 
						+ "&" + "activation_code" + "=" + activation_code
						+ "&" + "dev_id" + "=" + YDeviceUtils.getDeviceId(null);
		url =  url + "?" + submitString;
		Yodo1HttpManage.getInstance().get(url, new Yodo1RequestListener() {
			@Override
			public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
				String resMsg = responseObject.getResponseString();
				// Both branches pass on the raw response string, so the caller also gets the
				// server's message on failure. With a null callback the response is dropped.
				if( responseObject.isSuccess() ){
					if (callback != null) {
						callback.onResult(Yodo1OpsCallback.ResultCode.Success, resMsg);
					}
				}else{
					if (callback != null) {
						callback.onResult(Yodo1OpsCallback.ResultCode.Failed, resMsg);
					}
				}
			}
		});
	}

}
