/*
 * Bridges calls from the game engine to the Yodo1Game facade and reports asynchronous results back
 * as JSON strings through unitySendMessage, sent to a game object name and callback method name
 * that the caller supplies. Each initSDK variant and initWithConfig first registers the payment,
 * account and notification bridges through UnityApiInit, and only then initializes Yodo1Game with
 * the activity held by Yodo1Builder. The share and consent flows build JSON replies keyed by
 * resulType. The privacy flag accessors, debug mode and every activity and application lifecycle
 * hook delegate directly to Yodo1Game.
 */
package com.drateno.android.sdk.unity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.callback.Yodo1UserContentCallback;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.open.Yodo1Game;
import com.drateno.android.sdk.unity.local.UnityYodo1Notification;
import com.drateno.bridge.api.Yodo1BridgeUtils;
import com.drateno.bridge.interfaces.Yodo1SDKInterface;
import com.drateno.sdk.account.Yodo1OpsUser;
import com.drateno.sdk.share.callback.Yodo1ShareCallback;
import com.drateno.sdk.share.constants.ShareType;
import com.drateno.sdk.share.constants.Yodo1SNSType;
import com.drateno.sdk.share.entry.ChannelShareInfo;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityYodo1SDK implements Yodo1SDKInterface {
	
	public void initSDK(String appId, String seqNo) {
		// The bridge listeners are set up before Yodo1Game.initSDK, so any callback fired during
		// initialization already has a handler. This overload differs from the next only in
		// passing seqNo on.
		UnityApiInit();
		Yodo1Game.initSDK(Yodo1Builder.getInstance().getActivity(), appId, seqNo);
	}
	
	public void initSDK(String appId) {
		UnityApiInit();
		Yodo1Game.initSDK(Yodo1Builder.getInstance().getActivity(), appId);
	}

	public void initWithConfig(String config) {
		UnityApiInit();
		Yodo1Game.initWithConfig(Yodo1Builder.getInstance().getActivity(), config);
	}
	
	/**
	 * Runs each bridge's init in a fixed order: payment, then account, then notification. Calling
	 * any init entry point again repeats all three.
	 */
	private static void UnityApiInit(){		
		UnityYodo1Payment.init();
		UnityYodo1UserAccount.init();
		UnityYodo1Notification.init();
	}
	
	/**
	 * 微信分享
	 * 
	 * @param shareString shareJson
	 *            { 
	 *             "title": "标题",
	 *             "desc": "描述",
	 *             "url": "分享url",
	 *             "image": "本地路径",
	 *             "qrLogo": "icon名称",
	 *             "qrText": "分享二维码文本"
	 *            }
	 */
	public void share(final String gameObject,final String callbackName, String shareString) {
		// A share JSON that fails to parse is answered as a failed share (code 2), as is a
		// missing image, and Yodo1Game.share is not called.
		ChannelShareInfo mShareInfo = new ChannelShareInfo();
		try {
			JSONObject json = new JSONObject(shareString);
			// optString and optInt return an empty string or 0 for absent keys instead of
			// throwing, so only malformed JSON reaches the catch below.
			String qrText = json.optString("qrText");
			String shareUrl = json.optString("url");
			String imagePath = json.optString("image");
			String iconName = json.optString("qrLogo");
			String shareTitle = json.optString("title");
			String shareDesc = json.optString("desc");
			String shareLogo = json.optString("gameLogo");
			int shareplat = json.optInt("snsType");
			
			// Only a path to an existing file lets the share go ahead, and this check runs before
			// any field is copied into mShareInfo.
			File imageFile = new File(imagePath);
			if(!imageFile.exists()){
				YLog.e("wechat  path  不存在 ");
				unitySendMessage(gameObject, callbackName, convertShareToJsonStr(UnityFlag.FLAG_SHARE, 2, null));
				return;
			}
			mShareInfo.setShareUrl(shareUrl);
			mShareInfo.setImgPath(imagePath);
			mShareInfo.setIconName(iconName);
			mShareInfo.setQrShareLogo(shareLogo);
			mShareInfo.setQrText(qrText);
			mShareInfo.setShareTitle(shareTitle);
			mShareInfo.setShareDesc(shareDesc);
			mShareInfo.setshareplatform(shareplat);
			
			// has() is checked first because optBoolean yields false for a missing key, which
			// would override the default of true used when the key is absent.
			if(json.has("composite")){
				boolean isComposite = json.optBoolean("composite");
				mShareInfo.setNeedCompositeImg(isComposite);
			}else{
				mShareInfo.setNeedCompositeImg(true);
			}
			
			// Every share built here is marked as a picture share, whatever snsType is and whether
			// or not a url was given.
			mShareInfo.setIsSharePic(true);
			
			YLog.d("shareTitle==" + shareTitle 
					+ "qrText==" + qrText
					+ "shareLogo==" + shareLogo 
					+ "shareDesc==" + shareDesc 
					+ "imagePath==" + imagePath
					+ "shareUrl==" + shareUrl
					);
			
		} catch (JSONException e) {
			e.printStackTrace();
			YLog.d("UnityYodo1SDK share",e);
			unitySendMessage(gameObject, callbackName, convertShareToJsonStr(UnityFlag.FLAG_SHARE, 2, null));
			return;
		}

		// Reached only after parsing succeeds and the image check passes.
		Yodo1Game.share(Yodo1Builder.getInstance().getActivity(), mShareInfo, new Yodo1ShareCallback() {

			@Override
			public void onResult(int nCode, String msg, Yodo1SNSType type) {
				// The SDK's result code and platform are forwarded unchanged. gameObject and
				// callbackName are final so this anonymous callback can read them.
				unitySendMessage(gameObject, callbackName, convertShareToJsonStr(UnityFlag.FLAG_SHARE, nCode, type));
			}
		});
	}
	
	/**
	 * 获取SDK版本号
	 */
	public String getSDKVersion(){
		return Yodo1Game.getSDKVersion();
	}
	
	/**
	 * COPPA
	 */
	public void setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
		Yodo1Game.setTagForUnderAgeOfConsent(underAgeOfConsent);
	}
	
	/**
	 * These getters report flags stored by Yodo1Game. showUserConsent also sets them, so they
	 * reflect whichever came last: a setter call or the dialog result.
	 */
	public boolean getTagForUnderAgeOfConsent() {
		return Yodo1Game.getTagForUnderAgeOfConsent();
	}

	/**
	 * GDPR
	 */
	public void setUserConsent(boolean value) {
		Yodo1Game.setUserConsent(value);
	}

	public boolean getUserConsent() {
		return Yodo1Game.getUserConsent();
	}

	/**
	 * CCPA
	 */
	public void setDoNotSell(boolean value) {
		Yodo1Game.setDoNotSell(value);
	}

	public boolean getDoNotSell() {
		return Yodo1Game.getDoNotSell();
	}
	
	/**
	 * Applies the age returned by the consent dialog to all three privacy flags before replying.
	 * Example: age 10 with limitAge 16 makes isCoppaChild and isGdprChild both true, so the
	 * under-age tag is on, do-not-sell is on and consent is off. Age 20 with limitAge 16 turns all
	 * three the other way.
	 */
	public void showUserConsent(final String gameObject,final String callbackName) {
		Yodo1Game.showUserConsent(new Yodo1UserContentCallback() {
			@Override
			public void onResult(boolean open_switch, int age, int limitAge, String term,
					String term_version, String privacy, String privacy_version) {
				try {
					JSONObject obj = new JSONObject();
					// A non-positive age is not stored on the user, but it still feeds the
					// comparisons below, where 0 counts as a child under both rules.
					if(age > 0){
						Yodo1OpsUser.getInstance().getUser().setAge(age);
					}
					boolean isCoppaChild = age < 13;
					boolean isGdprChild = age < limitAge;
					Yodo1Game.setTagForUnderAgeOfConsent(isCoppaChild);
					Yodo1Game.setDoNotSell(isGdprChild);
					Yodo1Game.setUserConsent(!isGdprChild);
					obj.put("resulType", 8001);
					obj.put("accept", open_switch);
					// When open_switch is false the reply reports age 100 instead of the real age,
					// while the child flags above are still computed from the real age.
					obj.put("age", open_switch ? age : 100);
					obj.put("isCoppaChild", isCoppaChild);
					obj.put("isGdprChild", isGdprChild);
					unitySendMessage(gameObject, callbackName, obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * A null type, as on the parse-failure and missing-image paths, falls back to
	 * ShareType.Unkown. A JSONException is swallowed, so the string holds whatever keys were put
	 * before it.
	 */
	private static String convertShareToJsonStr(int flag , int code ,Yodo1SNSType type) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("resulType", flag);
			jsonObj.put("code",code);
			if(type != null){
				jsonObj.put("snsType", type.getValue());
			}else{
				jsonObj.put("snsType", ShareType.Unkown);
			}
		} catch (JSONException e) {
		}
		return jsonObj.toString();
	}

	//调试模式
	public void setDebug(boolean isdebug){
		Yodo1Game.setDebug(isdebug);
	}
	
	@Override
	public void onActivityCreate(Activity activity) {
		Yodo1Game.onCreate(activity);
	}

	@Override
	public void onActivityDestroy(Activity activity) {
		Yodo1Game.onDestroy(activity);
	}

	@Override
	public void onActivityResume(Activity activity) {
		Yodo1Game.onResume(activity);
	}

	@Override
	public void onActivityRestart(Activity activity) {
		Yodo1Game.onRestart(activity);
	}

	@Override
	public void onActivityPause(Activity activity) {
		Yodo1Game.onPause(activity);
	}

	@Override
	public void onActivityStart(Activity activity) {
		Yodo1Game.onStart(activity);
	}

	@Override
	public void onActivityStop(Activity activity) {
		Yodo1Game.onStop(activity);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// This hook, onActivityNewIntent and the permissions hook pass the activity held by
		// Yodo1Builder rather than their activity argument, unlike the other lifecycle hooks here.
		Yodo1Game.onActivityResult(Yodo1Builder.getInstance().getActivity(), requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Activity activity, Bundle outState, PersistableBundle outPersistentState) {
		Yodo1Game.onActivitySaveInstanceState(activity, outState, outPersistentState);
	}

	@Override
	public void onActivityNewIntent(Activity activity, Intent intent) {
		Yodo1Game.onNewIntent(Yodo1Builder.getInstance().getActivity(), intent);
	}
                    
	@Override
	public void onConfigurationChanged(Activity activity, Configuration configuration) {
		Yodo1Game.onActivityConfigChange(activity,configuration);
	}

	@Override
	public void onBackPressed(Activity activity) {
		Yodo1Game.onBackPressed(activity);
	}
    
    @Override
    public void onActivityRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Yodo1Game.onRequestPermissionsResult(Yodo1Builder.getInstance().getActivity(), requestCode, permissions, grantResults);
    }
    
	@Override
	public void onApplicationAttach(Application application, Context base) {
		Yodo1Game.attachBaseContextApplication(application,base);
	}

	@Override
	public void onApplicationCreate(Application application) {
		Yodo1Game.onCreateApplication(application);
	}

	@Override
	public void onApplicationConfigurationChanged(Application application, Configuration newConfig) {
		Yodo1Game.onConfigurationChanged(application, newConfig);
	}

	@Override
	public void onApplicationLowMemory(Application application) {
		Yodo1Game.onLowMemoryApplication(application);
	}

	@Override
	public void onApplicationTrimMemory(Application application, int level) {
		Yodo1Game.onTrimMemoryApplication(application, level);
	}

	/**
	 * Shared outlet for both bridge classes in this document; their asynchronous results reach the
	 * engine through here.
	 */
	public static void unitySendMessage(String gameObject,String methodName ,String msg){
		Yodo1BridgeUtils.sendMessage(gameObject, methodName, msg);
	}
}
