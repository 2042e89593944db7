/*
 * Exposes the SDK's account, recording, leaderboard, achievement and cloud-save calls as static
 * methods that each log the call through YLog and then hand it on unchanged. Account, leaderboard,
 * achievement and cloud calls go to the one Yodo1AccountHelper held in a static field, and
 * recording calls go to the ShareHelper singleton. The class keeps no state of its own, so any
 * ordering between calls is decided by the helpers. Login and account switching both end in
 * helper.login and differ only in the boolean they pass.
 */
package com.drateno.android.sdk.open;

import android.app.Activity;
import android.content.Context;

import com.drateno.android.sdk.callback.Yodo1AccountListener;
import com.drateno.android.sdk.constants.LoginType;
import com.drateno.android.sdk.helper.Yodo1AccountHelper;
import com.drateno.android.sdk.helper.ShareHelper;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.sdk.adapter.callback.Yodo1ResultCallback;
import com.drateno.sdk.adapter.entity.User;

public class Yodo1UserCenter {
	private final static String TAG = "[Yodo1UserCenter]";
	/**
	 * Fetched once when the class loads, so every static method here works on the same helper
	 * instance.
	 */
	private static final Yodo1AccountHelper helper = Yodo1AccountHelper.getInstance();

	/**
	 * 设置回调
	 *  - 切换账号、登录、退出登录 回调
	 * @param listener
	 */
	public static void setListener(Yodo1AccountListener listener){
		YLog.i(TAG, "call setListener ...");
		helper.setListener(listener);
	}

	/**
	 * 打开登录界面 - 渠道账号登录
	 * <p>此方法默认调用登录渠道登录
	 */
	public static void login(Activity activity){
		YLog.i(TAG, "call login ...");
		// Passes false, the value changeAccount replaces with true, and an empty string as the
		// extra data, so this matches login(activity, "").
		helper.login(activity, false, LoginType.Channel , "");
	}

	/**
	 * 打开登录界面
	 * @param activity
	 * @param loginType 登录类型, {@link LoginType}
	 * @param data 附加数据
	 */
	public static void login(final Activity activity, final LoginType loginType, final String data){
		// loginType.getChannelCode() is called while building the log text, so a null loginType
		// throws NullPointerException here before the helper is reached.
		YLog.i(TAG, "call login, login type: " + loginType.getChannelCode() + ", extra: " + data);
		helper.login(activity, false, loginType, data);
	}

	/**
	 * 打开登录界面 - 渠道账号登录
	 * @param activity
	 * @param data 附加数据
	 */
	public static void login(final Activity activity, final String data){
		YLog.i(TAG, "call login, extra: " + data);
		helper.login(activity, false, LoginType.Channel, data);
	}
	/**
	 * 是否已经登录
	 */
	public static boolean isLogin(){
		YLog.i(TAG, "call isLogin ...");
		// Reads the login flag from the helper's account info on each call; getUser reads the user
		// from that same object.
		return helper.getAccountInfo().isLogin();
	}

	/**
	 * 切换账号
	 * @param activity
	 * @param loginType 登录类型：{@link LoginType}
	 * @param data 附加数据
	 */
	public static void changeAccount(final Activity activity, final LoginType loginType, final String data){
		YLog.i(TAG, "call changeAccount, login type: " + loginType.getChannelCode()+ ", extra:" + data);
		// Takes the same path as login, with the only difference being the true flag, which leaves
		// the switch handling to the helper.
		helper.login(activity, true, loginType, data);
	}

	/**
	 * 退出登录
	 */
	public static void logout(final Activity activity){
		YLog.i(TAG, "call logout ...");
        helper.logout(activity);
	}

    /**
     * 提交用户信息
     * @param activity
     * @param user 用户信息
     */
    public static void submitUser(Activity activity ,User user){
        // A null user is logged as an empty string instead of failing on toJson, but the null is
        // still passed on to submitUser.
        YLog.i(TAG, "call submitUser, the user information: " + (user == null ? "" : user.toJson()));
        helper.submitUser(activity, user);
    }

	/**
	 * 录屏
	 */
	public static void screenRecording(Activity activity){
		YLog.i(TAG, "call showRecordVideo ...");
		// The recording methods look up ShareHelper.getInstance() on every call instead of caching
		// it the way the account helper is cached.
		ShareHelper.getInstance().recordScreen(activity);
	}

	public static void initRecord(Activity activity ,String appId) {
		YLog.i(TAG, "call initRecord ...");
		ShareHelper.getInstance().dispatchInitRecord(activity, appId);
	}

	public static void showRecord(Activity activity) {
		YLog.i(TAG, "call showRecord ...");
		ShareHelper.getInstance().dispatchShowRecord(activity);
	}
	public static void startRecord(Activity activity) {
		YLog.i(TAG, "call startRecord ...");
		ShareHelper.getInstance().dispatchStartRecord(activity);
	}

	public static void setRecordType(Activity activity, int type){
		YLog.i(TAG, "call setRecordType ..");
		ShareHelper.getInstance().dispatchSetRecordType(activity, type);
	}

	public static void stopRecord(Activity activity){
		YLog.i(TAG, "call stopRecord ...");
		ShareHelper.getInstance().dispatchStopRecord(activity);
	}

	public static boolean isRecordSupport(Activity activty){
		YLog.i(TAG, "call isRecordSupport ...");
		return ShareHelper.getInstance().isAnyRecordSupported(activty);
	}

	public static boolean isRecording(Activity activty){
		YLog.i(TAG, "call isRecording ...");
		return ShareHelper.getInstance().isAnyRecording(activty);
	}

	/**
	 * 进入某排行榜
	 */
	public static boolean openAssignLeaderboards(Activity activity ,String leaderboards){
		YLog.i(TAG, "call openAssignLeaderboards ...");
		return helper.openLeaderboard(activity, leaderboards);
	}

	/**
	 * 进入排行榜
	 */
	public static boolean openLeaderboards(Activity activity){
		YLog.i(TAG, "call openLeaderboards ...");
		return helper.openLeaderboards(activity);
	}

	/**
	 * 排行榜更新分数
	 * @param activity 当前 Activity
	 * @param leaderboardId 排行榜id
	 * @param score 排行榜分数
	 * @return 返回更新结果
	 */
	public static boolean updateScore(final Activity activity, final String leaderboardId, final long score){
		YLog.i(TAG, "call updateScore ...");
		return helper.updateScore(activity, leaderboardId, score);
	}

	/**
	 * 成就解锁
	 */
	public static boolean achievementsUnlock(Activity activity ,String achievementId){
		YLog.i(TAG, "call achievementsUnlock ...");
		// This overload passes -1 as the step count, and the helper alone decides what that value
		// means.
		return helper.unlockAchievement(activity, achievementId, -1);
	}
	public static boolean achievementsUnlock(Activity activity ,String achievementId, int steps){
		YLog.i(TAG, "call achievementsUnlock ...");
		return helper.unlockAchievement(activity, achievementId, steps);
	}

	/**
	 * 打开成就
	 */
	public static boolean achievementsOpen(Activity activity){
		YLog.i(TAG, "call achievementsOpen ...");
		return helper.openAchievements(activity);
	}

	/**
	 * 获取成就的进度
	 */
	public static boolean getAchievementSteps(Activity activity, Yodo1ResultCallback listener){
		YLog.i(TAG, "call getAchievementSteps ...");
		return helper.getAchievementSteps(activity, listener);
	}

	/**
	 * 保存到云端
	 */
	public static void saveToCloud(Context context,String key,String value) {
		YLog.i(TAG, "call saveToCloud ...");
		helper.saveToCloud(context, key, value);

	}

	/**
	 * 从云端加载到本地
	 */
	public static void loadToCloud(Context context,String key,Yodo1ResultCallback listener) {
		YLog.i(TAG, "call loadToCloud ...");
		// Despite its name, loadToCloud delegates to loadFromCloud, and the result reaches the
		// caller through listener instead of a return value.
		helper.loadFromCloud(context, key, listener);
	}
	/**
	 * 是否是渠道登录，用于判断渠道登录(GooglePlay ...)
	 */
	public static boolean isLoginByChannel(Context context){
		YLog.i(TAG, "call isLoginByChannel ...");
		return helper.isLoginByChannel(context);
	}

	/**
	 * 获取当前登录的用户
	 */
	public static User getUser(){
		YLog.i(TAG, "call getUser");
		return helper.getAccountInfo().getUser();
	}
}
