package com.drateno.android.sdk.open;

import android.app.Activity;
import android.content.Context;

import com.drateno.android.sdk.callback.Yodo1AccountListener;
import com.drateno.android.sdk.constants.LoginType;
import com.drateno.android.sdk.helper.Yodo1AccountHelper;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.sdk.adapter.callback.Yodo1ResultCallback;
import com.drateno.sdk.adapter.entity.User;

public class Yodo1UserCenter {
	private static final String TAG = "[Yodo1UserCenter] ";
	private static final Yodo1AccountHelper helper = Yodo1AccountHelper.getInstance();

	/**
	 * Set the account listener, this listener can get the user login status
	 *
	 * @param listener:
	 */
	public static void setListener(Yodo1AccountListener listener) {
		YLog.d(TAG, "The setListener method is called ...");
		helper.setAccountListener(listener);
	}

	/**
	 * Login using Channel system.
	 *
	 * @param activity
	 * @return The user login status: true: Logged in, false: Ignored
	 */
	public static boolean login(Activity activity) {
		YLog.d(TAG, "The login method is called ...");
		// The second argument is false for a plain login; changeAccount passes true through the
		// same helper call.
		return helper.login(activity, false, LoginType.Channel, "");
	}

	/**
	 * Logged in by the specified type.
	 *
	 * @param activity
	 * @param loginType
	 * @param userData
	 * @return The user login status: true: Logged in, false: Ignored
	 */
	public static boolean login(Activity activity, LoginType loginType, String userData) {
		// loginType must not be null here, because getChannelCode is called on it for the log
		// line.
		YLog.d(TAG, "The login method is called, login type: " + loginType.getChannelCode()
				+ ", extra: " + userData);
		return helper.login(activity, false, loginType, userData);
	}

	/**
	 * Login using Channel system with extra user data.
	 *
	 * @param activity
	 * @param userData
	 * @return The user login status: true: Logged in, false: Ignored
	 */
	public static boolean login(Activity activity, String userData) {
		YLog.d(TAG, "The login method is called, extra: " + userData);
		return helper.login(activity, false, LoginType.Channel, userData);
	}

	/**
	 * Is the user logged in.
	 *
	 * @return The user login status: true: Logged in, false: Not logged in
	 */
	public static boolean isLogin() {
		YLog.d(TAG, "The isLogin method is called ...");
		// Relies on helper.getUser() returning a non-null holder; the answer comes from that
		// holder's isLogin.
		return helper.getUser().isLogin();
	}

	/**
	 * Switching accounts
	 *
	 * @param activity
	 * @return The user login status: true: Logged in, false: Ignored
	 */
	public static boolean changeAccount(Activity activity) {
		YLog.d(TAG, "The changeAccount method is called ...");
		// Switches to the channel account, the type login(Activity) uses: the helper refuses a null
		// type.
		return changeAccount(activity, LoginType.Channel, "");
	}

	/**
	 * Switching accounts
	 *
	 * @param activity
	 * @param loginType not null: the helper refuses a null type with Failed
	 * @param userData
	 * @return The user login status: true: Logged in, false: Ignored
	 */
	public static boolean changeAccount(Activity activity, LoginType loginType, String userData) {
		// The log line guards against a null loginType, unlike login(Activity, LoginType, String).
		YLog.d(TAG, "The changeAccount method is called, login type: "
				+ (loginType == null ? "" : loginType.getChannelCode())
				+ ", extra:" + userData);
		return helper.login(activity, true, loginType, userData);
	}

	/**
	 * Logout
	 *
	 * @param activity
	 */
	public static void logout(Activity activity) {
		YLog.d(TAG, "The logout method is called ...");
		helper.logout(activity);
	}

	/**
	 * The user role information reported to the SDK
	 *
	 * @param activity
	 * @param user
	 */
	public static void sumbitUser(Activity activity, User user) {
		// A null user is logged as an empty string and still passed to the helper.
		YLog.d(TAG, "The sumbitUser method is called, the user information: "
				+ (user == null ? "" : user.toJson()));
		helper.submitUser(activity, user);
	}


	/**
	 * Video recorder
	 *
	 * @param activity
	 */
	public static void showRecordVideo(Activity activity, LoginType loginType) {
		YLog.d("call Yodo1UserCenterLocal showRecordVideo ...");
		helper.screenRecording(activity, loginType);
	}

	/**
	 * Whether video capture is supported
	 *
	 * @param activity
	 */
	public static boolean isCaptureSupported(Activity activity, LoginType loginType) {
		YLog.d("call Yodo1UserCenterLocal isCaptureSupported ...");
		return helper.isCaptureSupported(activity, loginType);
	}

	/**
	 * open assign leaderboards
	 *
	 * @param activity
	 * @return true:success
	 */
	public static boolean openAssignLeaderboards(Activity activity, String channelLeaderId) {
		YLog.d("call Yodo1UserCenterLocal openAssignLeaderboards ...");
		return helper.openAssignLeaderboards(activity, channelLeaderId);
	}

	/**
	 * open leaderboards
	 *
	 * @param activity
	 * @return true:success
	 */
	public static boolean openLeaderboards(Activity activity) {
		YLog.d("call Yodo1UserCenterLocal openLeaderboards ...");
		return helper.openLeaderboards(activity);
	}

	/**
	 * update leaderboards score
	 *
	 * @param activity
	 * @param channelLeaderId
	 * @param score
	 * @return true:success, false:fail
	 */
	public static boolean updateScore(Activity activity, String channelLeaderId, long score) {
		YLog.d("call Yodo1UserCenterLocal updateScore ...");
		return helper.updateScore(activity, channelLeaderId, score);
	}

	/**
	 * unlockAchievement
	 *
	 * @param activity
	 * @param channelAchievementId
	 * @return true:success
	 */
	public static boolean achievementsUnlock(Activity activity, String channelAchievementId) {
		YLog.d("call Yodo1UserCenterLocal achievementsUnlock ...");
		// Calls the helper with -1 as the step; the overload below passes the caller's step
		// instead.
		return helper.achievementsUnlock(activity, channelAchievementId, -1);
	}

	/**
	 * unlockAchievement
	 *
	 * @param activity
	 * @param channelAchievementId ,step
	 * @return true:success
	 */
	public static boolean achievementsUnlock(Activity activity, String channelAchievementId, int step) {
		YLog.d("call Yodo1UserCenterLocal achievementsUnlock ...");
		return helper.achievementsUnlock(activity, channelAchievementId, step);
	}

	/**
	 * open achievements
	 *
	 * @param activity
	 * @return true:success
	 */
	public static boolean achievementsOpen(Activity activity) {
		YLog.d("call Yodo1UserCenterLocal achievementsOpen ...");
		return helper.achievementsOpen(activity);
	}

	/**
	 * get Achievement commit steps
	 *
	 * @param activity , callBack
	 * @return true:success
	 */
	public static boolean getAchievementSteps(Activity activity, Yodo1ResultCallback callBack) {
		YLog.d("call Yodo1UserCenterLocal getAchievementSteps ...");
		return helper.getAchievementSteps(activity, callBack);
	}

	/**
	 * save info to the cloud
	 *
	 * @param fileName, dataString
	 */
	public static void saveToCloud(Context mContext, String fileName, String dataString) {
		YLog.d("call Yodo1UserCenterLocal saveToCloud ...");
		helper.saveToCloud(mContext, fileName, dataString);
	}

	/**
	 * load from the cloud
	 *
	 * @param context , fileName, callBack
	 */
	public static void loadToCloud(Context context, String fileName, Yodo1ResultCallback callBack) {
		YLog.d("call Yodo1UserCenterLocal loadToCloud ...");
		helper.loadToCloud(context, fileName, callBack);
	}

	/**
	 * Whether the user is logged in by the channel
	 *
	 * @param context
	 * @return true:success
	 */
	public static boolean isLoginByChannel(Context context) {
		YLog.d("call Yodo1UserCenterLocal isLoginByChannel ...");
		return helper.isLoginByChannel(context);
	}

	/**
	 * Gets the user information
	 *
	 * @return The user entity
	 */
	public static User getUser() {
		YLog.d(TAG, "The getUser method is called");
		// Returns the entity held by the helper's user holder, not the holder that isLogin
		// queries.
		return helper.getUser().getUser();
	}

}
