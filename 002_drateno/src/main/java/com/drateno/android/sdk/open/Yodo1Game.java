/*
 * Static methods a game calls for SDK start-up, sharing, UI features, lifecycle forwarding and
 * privacy settings. Initialisation, sharing, poster creation, activation-code checks and the
 * Application and Activity lifecycle callbacks go to the singleton core helper. Exit, more-games,
 * community, BBS, feedback and the consent dialog go to the singleton UI helper. initWithConfig
 * parses a JSON string and ends in the three-argument initSDK, which the two-argument form also
 * reaches with an empty region code. Privacy getters and setters delegate to Yodo1Analytics, so
 * both classes read and write the same privacy object. Every method logs its call, and two
 * lifecycle hooks do nothing else.
 */
package com.drateno.android.sdk.open;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.drateno.android.dmp.Yodo1AnalyticsBuilder;
import com.drateno.android.sdk.callback.Yodo1UserContentCallback;
import com.drateno.android.sdk.callback.Yodo1VerifyCodeCallback;
import com.drateno.android.sdk.helper.Yodo1CoreHelper;
import com.drateno.android.sdk.helper.Yodo1UIHelper;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.utils.Yodo1LocaleUtils;
import com.drateno.sdk.adapter.callback.ChannelSDKCallback;
import com.drateno.sdk.share.callback.Yodo1ShareCallback;
import com.drateno.sdk.share.constants.Yodo1SNSType;
import com.drateno.sdk.share.entry.ChannelShareInfo;

import org.json.JSONObject;

public class Yodo1Game {
	private static final String TAG = "[Yodo1Game]";
	/**
	 * Both helpers are singletons fetched once at class load: the core helper takes init, sharing
	 * and lifecycle calls, and the UI helper takes the screen-opening calls.
	 */
	private static final Yodo1CoreHelper helper = Yodo1CoreHelper.getInstance();
	private static final Yodo1UIHelper uiHelper = Yodo1UIHelper.getInstance();

	/**
	 * SDK初始化方法，使用默认地区代码
	 *
	 * @param activity
	 * @param appKey
	 *            应用的appKey
	 */
	public static void initSDK(Activity activity, String appKey) {
		YLog.d(TAG, "The initSDK method is called, appKey: " + appKey);
		// Passes "" as the region code; the three-argument overload documents null or "" as the
		// default.
		Yodo1Game.initSDK(activity, appKey, "");
	}

	/**
	 * SDK初始化方法
	 *
	 * @param activity
	 * @param appKey
	 *            必填，应用的appKey
	 * @param regionCode
	 *            地区代码，默认不传null或""
	 */
	public static void initSDK(Activity activity, String appKey, String regionCode) {
		YLog.d(TAG, "The initSDK method is called, appKey: " + appKey + ", region code: " + regionCode);
		// No validation happens here; appKey and regionCode reach the core helper exactly as
		// given.
		helper.initSDK(activity, appKey, regionCode);
	}

	/**
	 * 通过配置表初始化
	 * @param activity
	 * @param sdkInitConfigJson
	 */
	public static void initWithConfig(Activity activity, String sdkInitConfigJson) {
		YLog.d(TAG, "The initWithConfig method is called, sdkInitConfigJson: " + sdkInitConfigJson);

		try {
			// A null or malformed string throws here and lands in the catch, so initSDK is not
			// called and the game gets no error back, only a log line.
			JSONObject jsonObject = new JSONObject(sdkInitConfigJson);
			// optString returns "" for a missing key, e.g. {"appKey":"k1"} leads to
			// initSDK(activity, "k1", ""), the same as the two-argument form.
			String opsAppKey = jsonObject.optString("appKey");
			String opsRegionCode = jsonObject.optString("regionCode");
			String appsId = jsonObject.optString("appsflyerCustomUserID");
			// The custom user ID is stored on the analytics builder only when it is non-empty, and
			// before initSDK runs, so it is already set during initialisation.
			if (!TextUtils.isEmpty(appsId)) {
				YLog.d(TAG, "The bindAppsflyerCustomUserIdToSwrve method is called ... userID: " + appsId);
				Yodo1AnalyticsBuilder.getInstance().setAppsflyerCustomUserID(appsId);
			}

			Yodo1Game.initSDK(activity, opsAppKey, opsRegionCode);
		} catch (Exception e) {
			YLog.e("UnityYodo1SDK,initWithConfig", e);
		}
	}

	/**
	 * 设置SDK的log输出开关
	 *
	 * @param isDebugEnable 为true则开启log输出，反之则是关闭输出
	 */
	public static void setDebug(boolean isDebugEnable) {
		YLog.d(TAG, "The setDebug method is called, isDebugEnable: " + isDebugEnable);
		// Both YLog switches receive the same value, so this method cannot turn one on without the
		// other.
		YLog.setDebugMode(isDebugEnable);
		YLog.setOnLog(isDebugEnable);
	}

	/**
	 * 分享接口
	 *
	 * @param activity
	 * @param info
	 * @param callback
	 */
	public static void share(Activity activity, ChannelShareInfo info, final Yodo1ShareCallback callback) {
		// The share info is logged through its toString, and the callback is handed on as is.
		YLog.d("call Yodo1Game share info:" + info);
		helper.share(activity, info, callback);
	}

	/**
	 * 生成分享海报图片
	 *
	 * @param activity
	 * @param picturePath    背景图片路径
	 * @param logoAssetName  logo资源名
	 * @param iconAssetName  图标资源名
	 * @param url            链接地址
	 * @param txt            文字
	 * @param type           分享渠道
	 * @return 生成的图片
	 */
	public static String getYodo1Poster(Activity activity, String picturePath, String logoAssetName, String iconAssetName, String url, String txt, Yodo1SNSType type) {
		YLog.d("call Yodo1ShareLocal getYodo1Poster ...");
		// Returns whatever the core helper produces, with no check on the result.
		return helper.getYodo1Poster(activity, picturePath, logoAssetName, iconAssetName, url, txt, type);
	}

	/**
	 * 游戏退出接口
	 *
	 * @param activity
	 * @param callback 第二个参数是游戏退出的回调
	 */
	public static void exit(Activity activity, ChannelSDKCallback callback) {
		YLog.d(TAG, "The exit method is called...");
		// The exit outcome comes back through the callback, since the method returns nothing.
		uiHelper.exit(activity, callback);
	}

	/**
	 * 进入更多游戏
	 *
	 * @param activity
	 */
	public static void moreGame(Activity activity) {
		YLog.d(TAG, "The moreGame method is called...");
		uiHelper.moreGame(activity);
	}

	/**
	 * 是否开启更多游戏功能
	 *
	 * @return 是否支持更多游戏
	 */
	public static boolean hasMoreGame() {
		// The helper is queried before logging so the log line records the actual answer;
		// hasCommunity below uses the same order.
		boolean supportMoreGame = uiHelper.hasMoreGame();
		YLog.d(TAG, "The hasMoreGame method is called, " + supportMoreGame);
		return supportMoreGame;
	}

	/**
	 * 获取SDK的版本号信息
	 *
	 * @return SDK版本号
	 */
	public static String getSDKVersion() {
		// A fixed literal defined here, not read from the helper or from any configuration.
		String ver = "6.1.3.0";
		YLog.d(TAG, "The getSDKVersion method is called." + "version:" + ver);
		return ver;
	}

	/**
	 * 打开社区接口.
	 *
	 * @param activity
	 */
	public static void openCommunity(Activity activity, ChannelSDKCallback callback) {
		YLog.d(TAG, "The openCommunity method is called...");
		uiHelper.openCommunity(activity, callback);
	}

	/**
	 * 是否开启社区功能
	 *
	 * @return 是否支持社区
	 */
	public static boolean hasCommunity() {
		boolean supportCommunity = uiHelper.hasCommunity();
		YLog.d(TAG, "The hasCommunity method is called, " + supportCommunity);
		return supportCommunity;
	}

	/**
	 * 打开BBS接口.
	 *
	 * @param activity
	 */
	public static void openBBS(Activity activity) {
		YLog.d(TAG, "The openBBS method is called...");
		uiHelper.openBBS(activity);
	}

	/**
	 * 调用反馈中心接口
	 *
	 * @param activity
	 */
	public static void openFeedback(Activity activity) {
		YLog.d(TAG, "The openFeedback method is called...");
		uiHelper.openFeedback(activity);
	}

	/**
	 * 验证兑换码
	 *
	 * @param activationCode   兑换码
	 * @param yodo1VerifyCodeCallback     结果回调
	 */
	public static void verifyActivationcode(final String activationCode, Yodo1VerifyCodeCallback yodo1VerifyCodeCallback) {
		YLog.d(TAG, "The verifyActivationcode method is called...");
		// The verification result arrives through the callback, not as a return value.
		helper.verifyActivationcode(activationCode, yodo1VerifyCodeCallback);
	}

	/********** 生命周期 **********/

	/**
	 * application的生命周期方法
	 *
	 * @param application
	 * @param context
	 */
	public static void attachBaseContextApplication(Application application, Context context) {
		YLog.d(TAG, "The attachBaseContextApplication:" + application);
		helper.onApplicationAttach(application, context);
	}

	/**
	 * application的生命周期方法
	 *
	 * @param application
	 */
	public static void onCreateApplication(Application application) {
		YLog.d(TAG, "The onCreateApplication:" + application);
		helper.onApplicationCreate(application);
	}

	/**
	 * application的生命周期方法
	 *
	 * @param application
	 */
	public static void onLowMemoryApplication(Application application) {
		YLog.d(TAG, "The onLowMemoryApplication:" + application);
		helper.onApplicationLowMemory(application);
	}

	/**
	 * application的生命周期方法
	 *
	 * @param application
	 * @param level
	 */
	public static void onTrimMemoryApplication(Application application, int level) {
		YLog.d(TAG, "The onTrimMemoryApplication life cycle method is called..." + "level:" + level);
		// level goes to the helper unchanged.
		helper.onApplicationTrimMemory(application, level);
	}

	/**
	 * application的生命周期方法
	 *
	 * @param application
	 * @param config
	 */
	public static void onConfigurationChanged(Application application, Configuration config) {
		YLog.d(TAG, "The onConfigurationChanged:" + application);
		// The helper sees the new configuration first; the language refresh then runs on the same
		// application.
		helper.onApplicationConfigurationChanged(application, config);

		// 更新多语言设置
		Yodo1LocaleUtils.multiLanguage(application);
	}

	/**
	 * 与生命周期相关的方法
	 *
	 * @param activity
	 */
	public static void onCreate(Activity activity) {
		YLog.d(TAG, "The onCreate of activity:" + activity);
		// This and the Activity lifecycle methods after it log the activity and forward to the
		// matching core-helper callback with their arguments unchanged.
		helper.onActivityCreate(activity);
	}

	/**
	 * 与生命周期相关的方法
	 *
	 * @param activity
	 */
	public static void onStart(Activity activity) {
		YLog.d(TAG, "The onStart of activity:" + activity);
		helper.onActivityStart(activity);
	}

	/**
	 * 与生命周期相关的方法
	 *
	 * @param activity
	 */
	public static void onResume(Activity activity) {
		YLog.d(TAG, "The onResume of activity:" + activity);
		helper.onActivityResume(activity);
	}

	/**
	 * 与生命周期相关的方法
	 *
	 * @param activity
	 */
	public static void onPause(Activity activity) {
		YLog.d(TAG, "The onPause of activity:" + activity);
		helper.onActivityPause(activity);
	}

	/**
	 * 与生命周期相关的方法
	 *
	 * @param activity
	 */
	public static void onRestart(Activity activity) {
		YLog.d(TAG, "The onRestart of activity:" + activity);
		helper.onActivityRestart(activity);
	}

	/**
	 * 与生命周期相关的方法
	 *
	 * @param activity
	 */
	public static void onStop(Activity activity) {
		YLog.d(TAG, "The onStop of activity:" + activity);
		helper.onActivityStop(activity);
	}

	/**
	 * 与生命周期相关的方法
	 *
	 * @param activity
	 */
	public static void onDestroy(Activity activity) {
		YLog.d(TAG, "The onDestroy of activity:" + activity);
		helper.onActivityDestroy(activity);
	}

	/**
	 * 与生命周期相关的方法
	 *
	 * @param activity
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		YLog.d(TAG, "The onActivityResult of activity:" + activity);
		helper.onActivityResult(activity, requestCode, resultCode, data);
	}

	/**
	 * 与生命周期相关的方法
	 *
	 * @param activity
	 * @param intent
	 */
	public static void onNewIntent(Activity activity, Intent intent) {
		YLog.d(TAG, "The onNewIntent of activity:" + activity);
		helper.onActivityNewIntent(activity, intent);
	}

	/**
	 * 与生命周期相关的方法
	 *
	 * @param activity
	 */
	public static void onRequestPermissionsResult(Activity activity, int requestCode, String permissions[], int[] grantResults) {
		YLog.d(TAG, "The onRequestPermissionsResult of activity:" + activity);
		// The permissions and grantResults arrays are passed on as the same objects, not copies.
		helper.onActivityRequestPermissionsResult(activity, requestCode, permissions, grantResults);
	}

	/**
	 * 与生命周期相关的方法，仅输出日志
	 *
	 * @param activity
	 */
	public static void onActivitySaveInstanceState(Activity activity, Bundle outState, PersistableBundle outPersistentState) {
		// outState and outPersistentState are not read, so nothing is saved or forwarded to the
		// helper.
		YLog.d(TAG, "The onActivitySaveInstanceState of activity:" + activity);
	}

	/**
	 * 与生命周期相关的方法，仅输出日志
	 *
	 * @param activity
	 */
	public static void onActivityConfigChange(Activity activity, Configuration configuration) {
		// The configuration is not read, and unlike onConfigurationChanged no language refresh
		// happens.
		YLog.d(TAG, "The onActivityConfigChange of activity:" + activity);
	}

	/**
	 * 与生命周期相关的方法
	 *
	 * @param activity
	 */
	public static void onBackPressed(Activity activity) {
		YLog.d(TAG, "The onBackPressed of activity:" + activity);
		helper.onActivityBackPressed(activity);
	}

	//----------------隐私设置-------------------------


	/***
	 * 标记此用户是否未达到可同意的年龄段。
	 * @param underAgeOfConsent
	 * true表示用户未达到可同意的年龄段，否则为false。
	 */
	public static void setTagForUnderAgeOfConsent(final boolean underAgeOfConsent) {
		YLog.d(TAG, "The setTagForUnderAgeOfConsent method is called..." + "underAgeOfConsent:" + underAgeOfConsent);
		// Goes through Yodo1Analytics, which updates its shared privacy object and then pushes it
		// to the analytics helper; the call is logged in both classes.
		Yodo1Analytics.setAgeRestrictedUser(underAgeOfConsent);
	}

	/**
	 * 检查此用户是否未达到可同意的年龄段
	 *
	 * @return true表示用户未达到可同意的年龄段，否则为false。
	 */
	public static boolean getTagForUnderAgeOfConsent() {
		YLog.d(TAG, "The getTagForUnderAgeOfConsent method is called...");
		// Reads the same shared flag that setTagForUnderAgeOfConsent writes.
		return Yodo1Analytics.isAgeRestrictedUser();
	}

	/**
	 * 设置用户对个人隐私保护协议政策的同意
	 *
	 * @param consent
	 * true表示用户同意个人隐私保护协议政策，否则为false。
	 */
	public static void setUserConsent(final boolean consent) {
		YLog.d(TAG, "The setUserConsent method is called..." + "setUserConsent:" + consent);
		// Delegates like the other privacy setters here, so consent set through either class ends
		// up as the same stored value.
		Yodo1Analytics.setHasUserConsent(consent);
	}

	/**
	 * 检查用户是否接受隐私策略
	 * @return true表示用户同意个人隐私保护协议政策，否则为false。
	 */
	public static boolean getUserConsent() {
		YLog.d(TAG, "The getUserConsent method is called...");
		return Yodo1Analytics.isHasUserConsent();
	}

	/**
	 * 设置“请勿出售”
	 *
	 * @param doNotSell
	 * true表示不允许出售给第三方广告网络的数据，否则为false。
	 */
	public static void setDoNotSell(final boolean doNotSell) {
		YLog.d(TAG, "The setDoNotSell method is called..." + "doNotSell:" + doNotSell);
		// Stored in the shared privacy object in Yodo1Analytics, where getDoNotSell reads it back.
		Yodo1Analytics.setDoNotSell(doNotSell);
	}

	/**
	 * 检查此用户是否已设置了“请勿出售”
	 *
	 * @return
	 * true表示不会出售发送给第三方广告网络的用户数据，否则为false。
	 */
	public static boolean getDoNotSell() {
		YLog.d(TAG, "The getDoNotSell method is called...");
		return Yodo1Analytics.isDoNotSell();
	}

	/**
	 * 显示隐私协议弹窗页面
	 *
	 * @param callback 结果回调
	 */
	public static void showUserConsent(final Yodo1UserContentCallback callback) {
		YLog.d(TAG, "The showUserConsent method is called...");
		// No Activity is passed, and the user's choice comes back only through the callback.
		uiHelper.showUserConsent(callback);
	}
}
