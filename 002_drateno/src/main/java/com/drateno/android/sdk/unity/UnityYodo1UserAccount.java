/*
 * Exposes login, account switching, logout, leaderboards, achievements, cloud saves and video
 * capture from Yodo1UserCenter to the game engine. Account results come back through a single
 * listener installed by init, which reads the static gameObjcetName and callbackName. login,
 * changeAccount and logout overwrite those fields before starting a request, so init must run
 * first, and only the most recent caller's target receives results. Achievement steps and cloud
 * loads instead capture their target inside their own callback. Cloud saves and loads require a
 * channel login, checked through isConnected.
 */
package com.drateno.android.sdk.unity;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.callback.Yodo1AccountListener;
import com.drateno.android.sdk.constants.LoginType;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.open.Yodo1UserCenter;
import com.drateno.bridge.interfaces.Yodo1UserAccountInterface;
import com.drateno.sdk.adapter.callback.Yodo1ResultCallback;
import com.drateno.sdk.adapter.entity.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityYodo1UserAccount implements Yodo1UserAccountInterface {
	private static final String TAG = "[UnityYodo1UserAccount]";
	/**
	 * Shared by the listener from init. These stay null until login, changeAccount or logout sets
	 * them, so a register event before then is sent to a null target.
	 */
	private static String gameObjcetName = null;
	private static String callbackName = null;
	
	public static void init(){
		Yodo1UserCenter.setListener(new Yodo1AccountListener() {

			@Override
			public void onLogin(LoginType loginType, Yodo1ResultCallback.ResultCode resultCode, int errorCode) {
				// On success the current user is attached and error 0 is sent. On failure no user
				// is attached and the SDK's errorCode is passed through.
				if(resultCode == Yodo1ResultCallback.ResultCode.Success){
					UnityYodo1SDK.unitySendMessage(gameObjcetName,callbackName,convertResultToJsonString(UnityFlag.FLAG_LOGIN, resultCode.value(),0, Yodo1UserCenter.getUser()));
				}else{
					UnityYodo1SDK.unitySendMessage(gameObjcetName,callbackName,convertResultToJsonString(UnityFlag.FLAG_LOGIN, resultCode.value(), errorCode, null));
				}
			}

			@Override
			public void onSwitchAccount(LoginType loginType, Yodo1ResultCallback.ResultCode resultCode, int errorCode) {
				if(resultCode == Yodo1ResultCallback.ResultCode.Success){
					UnityYodo1SDK.unitySendMessage(gameObjcetName,callbackName,convertResultToJsonString(UnityFlag.FLAG_CHANGE_ACCOUNT, resultCode.value(),0, Yodo1UserCenter.getUser()));
				}else{
					UnityYodo1SDK.unitySendMessage(gameObjcetName,callbackName,convertResultToJsonString(UnityFlag.FLAG_CHANGE_ACCOUNT, resultCode.value(),errorCode, null));
				}
			}
			
			@Override
			public void onLogout(Yodo1ResultCallback.ResultCode resultCode, int errorCode) {
				// Logout and register always send errorCode with no user attached, whatever the
				// result code is.
				UnityYodo1SDK.unitySendMessage(gameObjcetName,callbackName,convertResultToJsonString(UnityFlag.FLAG_LOGOUT, resultCode.value(),errorCode, null));
			}

			@Override
			public void onRegist(Yodo1ResultCallback.ResultCode resultCode, int errorCode) {
				UnityYodo1SDK.unitySendMessage(gameObjcetName,callbackName,convertResultToJsonString(UnityFlag.FLAG_CHANGE_REGIST, resultCode.value(), errorCode, null));
			}
	    });
	}
	
	public void login(String GameObject, String onloginCallback){
		YLog.d(TAG, "login ...");
		UnityYodo1UserAccount.gameObjcetName = GameObject;
		UnityYodo1UserAccount.callbackName = onloginCallback;
		Yodo1UserCenter.login(Yodo1Builder.getInstance().getActivity());
	}
	
	public void login(int loginType, String params,String GameObject, String onloginCallback) {
		YLog.d(TAG, "login ...");
		UnityYodo1UserAccount.gameObjcetName = GameObject;
		UnityYodo1UserAccount.callbackName = onloginCallback;
		LoginType _loginType;
		// Only 1 maps to Device. Every other value, including 2, becomes Channel, unlike
		// changeAccount below, where 2 selects Google.
		if (loginType == 1) {
			_loginType = LoginType.Device;
		} else {
			_loginType = LoginType.Channel;
		}
		Yodo1UserCenter.login(Yodo1Builder.getInstance().getActivity(),_loginType,params);
	}
	
	public void changeAccount(int loginType, String params,String GameObject, String onloginCallback){
		YLog.d(TAG,"changeAccount ...");
		UnityYodo1UserAccount.gameObjcetName = GameObject;
		UnityYodo1UserAccount.callbackName = onloginCallback;
		LoginType _loginType;
		switch (loginType) {
		case 1:
			_loginType = LoginType.Device;
			break;
		case 2:
			_loginType = LoginType.Google;
			break;
		default:
			_loginType = LoginType.Channel;
			break;
		}
		Yodo1UserCenter.changeAccount(Yodo1Builder.getInstance().getActivity(),_loginType,params);
	}
	
	public void logout(String gameObject, String onChangeCallback) {
		YLog.d(TAG, "logout ...");
		UnityYodo1UserAccount.gameObjcetName = gameObject;
		UnityYodo1UserAccount.callbackName = onChangeCallback;
		Yodo1UserCenter.logout(Yodo1Builder.getInstance().getActivity());
	}
	
	public void sumbitUser(String user){
		YLog.d(TAG, "sumbitUser...");
		// The user string is parsed by User.getEntry and handed to the user center unchanged.
		User u = User.getEntry(user);
		Yodo1UserCenter.sumbitUser(Yodo1Builder.getInstance().getActivity(),u);
	}
	
	public boolean isLogin() {
		YLog.d(TAG, "isLogin ...");
		return Yodo1UserCenter.isLogin();
	}
	
	public void leaderboardsOpen(){
		YLog.d(TAG, "leaderboardsOpen ...");
		Yodo1UserCenter.openLeaderboards(Yodo1Builder.getInstance().getActivity());
	}
	
	public void updateScore(String leaderboardID, long score){
		YLog.d(TAG, "updateScore ...");
		// The call is skipped without any notice for a null id, a missing activity, or a score of
		// 0 or below.
		if(leaderboardID !=null && Yodo1Builder.getInstance().getActivity() !=null && score > 0){
			Yodo1UserCenter.updateScore(Yodo1Builder.getInstance().getActivity(),leaderboardID,score);
		}	
	}
	
	public void achievementsOpen(){
		YLog.d(TAG, "achievementsOpen ...");
		Yodo1UserCenter.achievementsOpen(Yodo1Builder.getInstance().getActivity());
	}
	
	public void achievementsUnlock(String achievementId){
		YLog.d(TAG, "achievementsOpen...");
		Yodo1UserCenter.achievementsUnlock(Yodo1Builder.getInstance().getActivity(),achievementId);
	}
	
	public void achievementsUnlock(String achievementId , int number){
		YLog.d(TAG, "achievementsUnlock ...");
		Yodo1UserCenter.achievementsUnlock(Yodo1Builder.getInstance().getActivity(),achievementId,number);
	}
	
	public void getAchievementSteps(final String gameObjcetName, final String callbackName){
		YLog.d(TAG, "getAchievementSteps ...");
		Yodo1UserCenter.getAchievementSteps(Yodo1Builder.getInstance().getActivity(), new Yodo1ResultCallback() {
			
			@Override
			public void onResult(ResultCode resultCode, String msg) {
				// The target is captured per call here, so this reply leaves the static login
				// target untouched.
				UnityYodo1SDK.unitySendMessage(gameObjcetName,callbackName,convertResultToJsonString(resultCode,msg));
			}
		});
	}
	
	public void saveToCloud(String saveName, String content) {
		YLog.d(TAG, "saveToCloud ...");
		// Without a channel login the save is dropped without notice, whereas loadToCloud below
		// reports a failure.
		if (isConnected()) {
			Yodo1UserCenter.saveToCloud(Yodo1Builder.getInstance().getActivity(),saveName, content);
		}
	}
	
	public void loadToCloud(final String name, final String gameObjcetName, final String callbackName) {
		YLog.d(TAG, "loadToCloud ...");
		if (isConnected()) {
			Yodo1UserCenter.loadToCloud(Yodo1Builder.getInstance().getActivity(),name, new Yodo1ResultCallback() {
				@Override
				public void onResult(ResultCode status, String result) {
					if( ResultCode.Success == status){
						// Code 1 carries the loaded content. A non-success result and a missing
						// channel login both yield code 2 with an empty saveValue, so the caller
						// cannot tell them apart.
						UnityYodo1SDK.unitySendMessage(gameObjcetName,callbackName,convertCloudResultToJsonString(1, result,name));
					}else{
						UnityYodo1SDK.unitySendMessage(gameObjcetName,callbackName,convertCloudResultToJsonString(2, "",name));
					}
				}
			});
		} else{
			UnityYodo1SDK.unitySendMessage(gameObjcetName,callbackName,convertCloudResultToJsonString(2, "",name));
		}
	}
	
	public void showRecordVideo() {
		YLog.d(TAG, "showRecordVideo ...");
		// Both video methods are fixed to LoginType.Google, whatever way the player logged in.
		Yodo1UserCenter.showRecordVideo(Yodo1Builder.getInstance().getActivity(), LoginType.Google);
	}
	
	public boolean isCaptureSupported(){
		YLog.d(TAG, "isCaptureSupported ...");
		return Yodo1UserCenter.isCaptureSupported(Yodo1Builder.getInstance().getActivity(),LoginType.Google);
	}

	private static boolean isConnected() {
		boolean connected = false;
		// Connected here means logged in through a channel, as reported by the user center.
		connected = Yodo1UserCenter.isLoginByChannel(Yodo1Builder.getInstance().getActivity());
		YLog.d("Yodo1SDK,isConnected:" + connected);
		return connected;
	}
	
	/**
	 * When status is 0, code takes the error value; otherwise code is the status itself. Example:
	 * status 0 with error 5 gives code 5, and status 3 with error 5 gives code 3. error_code is
	 * always written, and a JSONException returns an empty string.
	 */
	private static String convertResultToJsonString(int flag, int status,int error, User user) {
		String ret = "";
		try {
			JSONObject obj = new JSONObject();
			if (user != null) {
				// The user's own JSON is the base, and userId is then set from getOpsUid,
				// replacing any userId key it already had.
				JSONObject data = new JSONObject(user.toJson());
				data.put("userId", user.getOpsUid());
				obj.put("data", data);
			}
			obj.put("resulType",flag);
			obj.put("error_code", error);
			if(status == 0){
				obj.put("code",error);
			}else{
				obj.put("code",status);
			}
			ret = obj.toString();
		} catch (JSONException e) {
			YLog.d("convertResultToJsonString", e);
		}
		return ret;
	}

	private static String convertResultToJsonString(Yodo1ResultCallback.ResultCode resultCode, String msg) {
		String ret = "";
		try {
			JSONObject obj = new JSONObject();
			obj.put("code", resultCode.value());
			obj.put("data", msg);
			ret = obj.toString();
		} catch (Exception e) {
			YLog.d("convertResultToJsonString", e);
		}
		return ret;
	}
	
	
	/**
	 * found is 1 or 2 from loadToCloud and becomes code. saveName echoes the requested name so the
	 * caller can match the reply to its request.
	 */
	private static String convertCloudResultToJsonString(int found,String content,String saveName){
	    String str = "";
	    try {
	    	JSONObject json = new JSONObject();
	    	json.put("resulType", UnityFlag.FLAG_CLOUD);
	    	json.put("code", found);
	    	json.put("saveValue", content);
	    	json.put("saveName",saveName);
			str = json.toString();
		} catch (JSONException e) {
			YLog.d("convertCloudResultToJsonString", e); 
		}
	    return str;
	}
}
