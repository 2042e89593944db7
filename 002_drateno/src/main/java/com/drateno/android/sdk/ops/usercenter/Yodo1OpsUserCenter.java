/*
 * Singleton that turns user-center calls into signed request objects and posts them. Each method
 * fills a request, reads its URL from the builder singleton, posts getSubmitString, and maps the
 * reply onto the caller's callback as Success or Failed with a string. Channel and device login
 * use a listener with separate success and failure paths. The other calls use one completion
 * listener that checks isSuccess and forwards the raw response text. A null callback drops the
 * result.
 */
package com.drateno.android.sdk.ops.usercenter;

import com.drateno.android.sdk.base.Yodo1OpsCallback;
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

public class Yodo1OpsUserCenter {
	private static Yodo1OpsUserCenter mInstance;

	public static Yodo1OpsUserCenter getInstance() {
		// Created on the first call and reused afterwards.
		if (mInstance == null) {
			mInstance = new Yodo1OpsUserCenter();
		}
		return mInstance;
	}

	/**
	 * 验证用户名（6-32位数字、字母、汉字、点、减、下划线或@）
	 */
	public static boolean verifyUsername(String source) {
		// 校验用户名
		String usernameRegex = "^[A-Za-z0-9\u4e00-\u9fa5\\-\\_\\.\\@]{6,32}$";
		// For example, "abc12" fails at five characters, while "user_01@x" passes. Letters,
		// digits, the CJK ideograph range, dot, hyphen, underscore and @ are allowed, 6 to 32 in
		// all.
		return verify(source, usernameRegex);
	}

	/**
	 *   密码验证（长度在6~32之间，只能包含字母、数字、空白和部分符号）
	 */
	public static boolean verifyPassword(String source){
		// \s admits any whitespace, so "my pass 1" (nine characters) passes. A 33-character
		// string, or one with a non-ASCII letter, fails.
		String passwordRegex = "^[A-Za-z0-9\\`\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\-\\_\\=\\+\\[\\{\\]\\}\\|\\;\\:\\'\\\"\\,\\<\\.\\>\\/\\?\\\\\\s]{6,32}$";
		return verify(source, passwordRegex);
	}

	public static boolean verify(String source, String regex) {
		// A null source or pattern yields false instead of throwing.
		if(source == null || regex == null ){
			return false;
		}
		// The pattern is compiled on every call. matches requires the whole string to fit, not
		// just a substring.
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(source);
		return m.matches();
	}

	//渠道用户登陆
	public void userCenterChannelLogin(String arg1, String arg2, String arg3,String game_type,String channel_version,String appkey,String regionCode,String channelCode,final Yodo1OpsCallback callback) {
		UserCenterLoginRequest userCenterRequest = new UserCenterLoginRequest();
	    userCenterRequest.setChannelCode(channelCode);
		userCenterRequest.setRegionCode(regionCode);
		userCenterRequest.setGameAppkey(appkey);
		
		
        // Only non-null optional values are set, so a missing one stays null and its key is
        // dropped from the JSON body.
        if (game_type != null){
            userCenterRequest.setGame_type(game_type);
        }
        if (channel_version != null){
            userCenterRequest.setChannel_version(channel_version);
        }
        if (arg1 != null){
        	userCenterRequest.setArg1(arg1);
        }
        if (arg2 != null){
        	userCenterRequest.setArg2(arg2);
        }
        if (arg3 != null){
        	userCenterRequest.setArg3(arg3);
        }

		String channelLoginUrl = Yodo1OPSBuilder.getInstance().getChannelLoginUrl();
		Yodo1HttpManage.getInstance().post(channelLoginUrl,
				userCenterRequest.getSubmitString(), new HttpYodo1Listener() {
					@Override
					public void onSuccess(int code, String msg, JSONObject resp) {
						// On success the server JSON is passed on as text. On failure only the
						// message reaches the callback, and errorCode is not forwarded.
						if (callback != null)
							callback.onResult(Yodo1OpsCallback.ResultCode.Success,
									resp.toString());
					}

					@Override
					public void onFailure(int errorCode, String msg) {
						if (callback != null)
							callback.onResult(Yodo1OpsCallback.ResultCode.Failed, msg);
					}
				});
	}
	
	//设备id登陆
	public void userCenterDeviceLogin(String deviceId,String appkey,String regionCode,String channelCode,final Yodo1OpsCallback callback){
		DeviceLoginRequest request = new DeviceLoginRequest();
		request.setChannelCode(channelCode);
		request.setRegionCode(regionCode);
		request.setGameAppkey(appkey);
		request.setDeviceId(deviceId);
		// Despite the variable name, this holds the device-login URL from the builder.
		String channelLoginUrl = Yodo1OPSBuilder.getInstance().getDeviceLoginUrl();
		Yodo1HttpManage.getInstance().post(channelLoginUrl,request.getSubmitString(),
				new HttpYodo1Listener() {
					
					@Override
					public void onSuccess(int code, String msg, JSONObject resp) {
						if (callback != null)
							callback.onResult(Yodo1OpsCallback.ResultCode.Success, resp.toString());
						
					}
					
					@Override
					public void onFailure(int errorCode, String msg) {
						if (callback != null)
							callback.onResult(Yodo1OpsCallback.ResultCode.Failed, msg);
						
					}
				});
		
	}
	
	//游戏用户登录逻辑
	public void userCenterGameUserLogin(String username,String password,String appkey,String regionCode,String channelCode,final Yodo1OpsCallback callback){
		GameUserLoginRequest request = new GameUserLoginRequest();
		request.setUsername(username);
		// Only the encoded form of the password is handed to the request.
		String pw_md5 = YEncodeUtil.MD5Encode(password);
		request.setPassword(pw_md5);
		request.setGameAppkey(appkey);
		request.setChannelCode(channelCode);
		request.setRegionCode(regionCode);
		String url = Yodo1OPSBuilder.getInstance().getGameLoginUrl();
		Yodo1HttpManage.getInstance().post(url, request.getSubmitString(), new Yodo1RequestListener() {
			
			@Override
			public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
				// The raw response string is read once and passed on whichever result code
				// isSuccess selects.
				String resMsg = getresp(responseObject);
				
				if(responseObject.isSuccess()){
					if (callback != null)
						callback.onResult(Yodo1OpsCallback.ResultCode.Success, resMsg);
				}else{
					if (callback != null)
						callback.onResult(Yodo1OpsCallback.ResultCode.Failed, resMsg);
				}
			}
		});
	}
	
	//游戏用户手机号注册
	public void userCenterGameUserRegisterForPhonenumber(String phoneNumber,String password,String verificationcode,String appkey,String regionCode,String channelCode,final Yodo1OpsCallback callback){
		
		//用户名校验，
		boolean verifyUsernameResult = verifyUsername(phoneNumber);
		
		// A phone number that fails the username rule reports Failed with {"error_code":-1022} and
		// posts nothing.
		if(verifyUsernameResult == false){
			JSONObject jsonObj= new JSONObject();
			try {
				jsonObj.put("error_code", -1022);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (callback != null)
			callback.onResult(Yodo1OpsCallback.ResultCode.Failed, jsonObj.toString());
			
			return;
		}
		
		
		
		boolean passwordVerifyResult = verifyPassword(password);
		
		// A password that fails verifyPassword reports -1024. Because the number is checked first,
		// a bad number hides a bad password.
		if(passwordVerifyResult == false){
			JSONObject jsonObj= new JSONObject();
			try {
				jsonObj.put("error_code", -1024);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (callback != null)
			callback.onResult(Yodo1OpsCallback.ResultCode.Failed, jsonObj.toString());
			
			return;
		}
		
		
		GameUserRegPhoneRequest request = new GameUserRegPhoneRequest();
		request.setPhoneNumber(phoneNumber);
		// Validation above runs on the plain password; only afterwards is it encoded for sending.
		String pw_md5 = YEncodeUtil.MD5Encode(password);;
		request.setPassword(pw_md5);
		request.setGameAppkey(appkey);
		request.setChannelCode(channelCode);
		request.setRegionCode(regionCode);
		request.setVerificationcode(verificationcode);
		String url = Yodo1OPSBuilder.getInstance().getGameRegPhoneUrl();
		Yodo1HttpManage.getInstance().post(url, request.getSubmitString(), new Yodo1RequestListener() {
			@Override
			public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
				String resMsg = getresp(responseObject);
				
				if(responseObject.isSuccess()){
					if (callback != null)
						callback.onResult(Yodo1OpsCallback.ResultCode.Success, resMsg);
				}else{
					if (callback != null)
						callback.onResult(Yodo1OpsCallback.ResultCode.Failed, resMsg);
				}
			}
		});
		
	}
	
	//获取手机验证码
	public void userCenterGetVerificationCode(String phoneNumber,String appKey,String regionCode,String channelCode,String type,String area_code,final Yodo1OpsCallback callback){
		VerificationCodeRequest request = new VerificationCodeRequest();
		request.setGameAppkey(appKey);
		request.setChannelCode(channelCode);
		request.setRegionCode(regionCode);
		request.setPhoneNumber(phoneNumber);
		// The type and area_code arguments become the request's type and area code keys.
		request.setAreaType(type);
		request.setAreaCode(area_code);
		String url = Yodo1OPSBuilder.getInstance().getVerificationCodeUrl();
		Yodo1HttpManage.getInstance().post(url, request.getSubmitString(), new Yodo1RequestListener() {
			@Override
			public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
				String resMsg = getresp(responseObject);

				if(responseObject.isSuccess()){
					if (callback != null)
						callback.onResult(Yodo1OpsCallback.ResultCode.Success, resMsg);
				}else{
					if (callback != null)
						callback.onResult(Yodo1OpsCallback.ResultCode.Failed, resMsg);
				}
			}
		});
	}

	//修改密码
	public void userCenterUpdatePwd(String phoneNumber,String password,String verificationCode,String appKey,String regionCode,String channelCode, final Yodo1OpsCallback callback){
		UpdatePwdRequest request = new UpdatePwdRequest();
		// Only phone number, encoded password and verification code are set on this request, and
		// UpdatePwdRequest sends exactly those three.
		request.setPhoneNumber(phoneNumber);
		String pw_md5 = YEncodeUtil.MD5Encode(password);;
		request.setPassword(pw_md5);
		request.setVerificationCode(verificationCode);
		String url = Yodo1OPSBuilder.getInstance().getUpdatePwd();
		Yodo1HttpManage.getInstance().post(url, request.getSubmitString(), new Yodo1RequestListener() {
			@Override
			public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
				String resMsg = getresp(responseObject);

				if(responseObject.isSuccess()){
					if (callback != null)
						callback.onResult(Yodo1OpsCallback.ResultCode.Success, resMsg);
				}else{
					if (callback != null)
						callback.onResult(Yodo1OpsCallback.ResultCode.Failed, resMsg);
				}
			}
		});
	}
	
	private String getresp(Yodo1SDKResponse response) {
        
		// Every completion listener calls this, so callbacks always receive the raw response text,
		// whether the call succeeded or failed.
		return response.getResponseString();
    }
    //yid和神策id的绑定
	public void sendSensorID(String yid, String sensorId,final Yodo1OpsCallback callback) {
		SensorBindRequest request = new SensorBindRequest();
		// yid is sent as userId and sensorId as distinctId. No channel, app key or region is set,
		// and SensorBindRequest sends only these two keys.
		request.setUserId(yid);
		request.setDistinctId(sensorId);
		String url = Yodo1OPSBuilder.getInstance().getSensorBind();
		Yodo1HttpManage.getInstance().post(url, request.getSubmitString(), new Yodo1RequestListener() {
			@Override
			public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
				String resMsg = getresp(responseObject);
				
				if(responseObject.isSuccess()){
					if (callback != null)
						callback.onResult(Yodo1OpsCallback.ResultCode.Success, resMsg);
				}else{
					if (callback != null)
						callback.onResult(Yodo1OpsCallback.ResultCode.Failed, resMsg);
				}
			}
		});
	
	}

	
}
