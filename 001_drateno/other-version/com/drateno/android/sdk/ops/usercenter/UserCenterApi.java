/*
 * Builds signed user-center requests (device login, account login, channel report, phone
 * registration, SMS code, password reset) and posts them through the shared HTTP manager. Each
 * method fills a SignedRequest subclass through its setters, takes the endpoint URL from a builder
 * getter, and posts the toSignedString() output. The login and report methods hand the caller's
 * listener straight through. The phone methods wrap a listener that maps the response's isSuccess
 * flag to Success or Failed and pass the response text on unchanged. Passwords are MD5-hashed here
 * before they reach any request object.
 */
package com.drateno.android.sdk.ops.usercenter;

import com.drateno.android.sdk.callback.Yodo1OpsCallback;
import com.drateno.android.sdk.callback.Yodo1OpsCallback.ResultCode;
import com.drateno.android.sdk.kit.YEncodeUtil;
import com.drateno.android.sdk.net.HttpYodo1Listener;
import com.drateno.android.sdk.net.Yodo1HttpManage;
import com.drateno.android.sdk.net.Yodo1RequestListener;
import com.drateno.android.sdk.net.Yodo1SDKResponse;
import com.drateno.android.sdk.ops.Yodo1OPSBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterApi {
	private static UserCenterApi instance;
	/**
	 * Created lazily on the first call; later calls return the same instance.
	 */
	public static UserCenterApi getInstance() {
		if (instance == null) {
			instance = new UserCenterApi();
		}
		return instance;
	}
	
	public static boolean isValidUsername(String src) {
		return matchesPattern(src, "^[A-Za-z0-9\u4e00-\u9fa5\\-\\_\\.\\@]{6,32}$");
	}
	/**
	 * Accepts 6 to 32 characters drawn from ASCII letters, digits, the listed ASCII punctuation
	 * and whitespace; a 5-character password, or one with a non-ASCII letter, fails.
	 */
	public static boolean isValidPassword(String src) {
		return matchesPattern(src, "^[A-Za-z0-9\\`\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\-\\_\\=\\+\\[\\{\\]\\}\\|\\;\\:\\'\\\"\\,\\<\\.\\>\\/\\?\\\\\\s]{6,32}$");
	}
	/**
	 * Returns false for a null input or pattern. Otherwise it compiles the pattern on every call
	 * and requires the whole string to match, not just a prefix.
	 */
	public static boolean matchesPattern(String src, String regexp) {
		if (src == null || regexp == null) {
			return false;
		}
		Pattern p = Pattern.compile(regexp);
		Matcher m = p.matcher(src);
		return m.matches();
	}
	
	private String getResponseText(Yodo1SDKResponse resp) {
		String result = resp.getResponseString();
		return result;
	}
	
	/**
	 * Posts the device-login body to the URL from d(); the caller's listener receives the response
	 * directly, with no success mapping here.
	 */
	public void requestDeviceLogin(String deviceId, String appKey, String regionCode, String channelCode, HttpYodo1Listener listener) {
		DeviceLoginRequest request = new DeviceLoginRequest();
		request.setChannelCode(channelCode);
		request.setRegionCode(regionCode);
		request.setGameAppkey(appKey);
		request.setDeviceId(deviceId);
		
		String url = Yodo1OPSBuilder.getInstance().d();
		Yodo1HttpManage.getInstance().post(url, request.toSignedString(), listener);
	}
	
	public void requestAccountLogin(String username, String password, String appKey, String regionCode, String channelCode,  HttpYodo1Listener listener) {
		AccountLoginRequest request = new AccountLoginRequest();
		request.setUsername(username);
		// The request carries only the MD5 of the password, and the account-login signature covers
		// username and app key, not the password.
		request.setPassword(YEncodeUtil.MD5Encode(password));
		request.setGameAppkey(appKey);
		request.setChannelCode(channelCode);
		request.setRegionCode(regionCode);
		
		String url = Yodo1OPSBuilder.getInstance().e();
		Yodo1HttpManage.getInstance().post(url, request.toSignedString(), listener);
	}
	
	public void reportChannelInfo(String channelArg1, String channelArg2, String channelArg3, String channelGameType, String channelVersion, String gameAppKey, String regionCode, String channelCode, HttpYodo1Listener listener) {
		ChannelInfoRequest request = new ChannelInfoRequest();
		request.setChannelCode(channelCode);
		request.setRegionCode(regionCode);
		request.setGameAppkey(gameAppKey);
		// Optional fields left null stay null in the request, and org.json's put drops null
		// values, so those keys are absent from the posted data.
		if (channelGameType != null) {
			request.setGameType(channelGameType);
		}
		if (channelVersion != null) {
			request.setChannelVersion(channelVersion);
		}
		
		if (channelArg1 != null) {
			request.setArg1(channelArg1);
		}
		if (channelArg2 != null) {
			request.setArg2(channelArg2);
		}
		if (channelArg3 != null) {
			request.setArg3(channelArg3);
		}
		
		String url = Yodo1OPSBuilder.getInstance().b();
		Yodo1HttpManage.getInstance().post(url, request.toSignedString(), listener);
	}

	//手机注册 start//
	public void registerByPhone(String phoneNumber,String password,String verificationCode,String gameAppkey,String regionCode,String channelCode,final Yodo1OpsCallback callback){
		// The phone number is checked with the username rule, so it must be 6 to 32 allowed
		// characters. A failure is reported synchronously through the callback with error_code
		// -1022 for the phone or -1024 for the password, and no request is sent.
		if(!isValidUsername(phoneNumber)) {
			JSONObject result = new JSONObject();
			try {
				result.put("error_code", -1022);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(null!=callback) {
				callback.onResult(ResultCode.Failed, result.toString());
			}
			
			return ;
		}
		if(!isValidPassword(password)) {
			JSONObject result = new JSONObject();
			try {
				result.put("error_code", -1024);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(null!=callback) {
				callback.onResult(ResultCode.Failed, result.toString());
			}
			return ;
		}
		PhoneRegisterRequest request = new PhoneRegisterRequest();
		request.setPhoneNumber(phoneNumber);
		request.setPassword(YEncodeUtil.MD5Encode(password));
		request.setGameAppkey(gameAppkey);
		request.setChannelCode(channelCode);
		request.setRegionCode(regionCode);
		request.setVerificationCode(verificationCode);
		
		String url = Yodo1OPSBuilder.getInstance().f();
		// Success or failure follows response.isSuccess(). Either way the callback receives the
		// raw response text, and a null callback drops the result.
		Yodo1HttpManage.getInstance().post(url, request.toSignedString(), new Yodo1RequestListener(){

			@Override
			public void onYodo1RequestComplete(Yodo1SDKResponse response) {
				String result = getResponseText(response);
				if(response.isSuccess()) {
					if (null != callback) {
						callback.onResult(ResultCode.Success, result);
					}
				}else{
					if(null != callback) {
						callback.onResult(ResultCode.Failed, result);
					}
				}
			}
		});
	}
	//手机注册 end//
	
	//获取验证码 start//
	public void requestSmsCode(String phoneNumber,String gameAppkey,String regionCode,String channelCode,String type,String areaCode,final Yodo1OpsCallback callback){
		// The phone number and type are not validated before posting, so only the server's reply
		// decides Success or Failed.
		SmsCodeRequest request = new SmsCodeRequest();
		request.setGameAppkey(gameAppkey);
		request.setChannelCode(channelCode);
		request.setRegionCode(regionCode);
		request.setPhoneNumber(phoneNumber);
		request.setType(type);
		request.setAreaCode(areaCode);
		
		String url = Yodo1OPSBuilder.getInstance().p();
		Yodo1HttpManage.getInstance().post(url, request.toSignedString(), new Yodo1RequestListener(){

			@Override
			public void onYodo1RequestComplete(Yodo1SDKResponse response) {
				String result = getResponseText(response);
				if(response.isSuccess()) {
					if (callback != null) {
						callback.onResult(ResultCode.Success, result);
					}
				}else{
					if(callback != null) {
						callback.onResult(ResultCode.Failed, result);
					}
				}
			}
		});
	}
	//获取验证码 end//
	
	//重置密码 start//
	public void resetPasswordByPhone(String phoneNumber,String password,String verificationCode,String gameAppkey,String regionCode,String channelCode,final Yodo1OpsCallback callback){
		PhoneResetRequest request = new PhoneResetRequest();
		request.setPhoneNumber(phoneNumber);
		// Only the hashed password is sent, and PhoneResetRequest leaves it out of the signature.
		request.setPassword(YEncodeUtil.MD5Encode(password));
		request.setVerificationCode(verificationCode);
		
		String url = Yodo1OPSBuilder.getInstance().o();
		Yodo1HttpManage.getInstance().post(url, request.toSignedString(), new Yodo1RequestListener(){

			@Override
			public void onYodo1RequestComplete(Yodo1SDKResponse response) {
				String result = getResponseText(response);
				if(response.isSuccess()) {
					if (callback != null) {
						callback.onResult(ResultCode.Success, result);
					}
				}else{
					if(callback != null) {
						callback.onResult(ResultCode.Failed, result);
					}
				}
			}
		});
	}
	//重置密码  end//
}
