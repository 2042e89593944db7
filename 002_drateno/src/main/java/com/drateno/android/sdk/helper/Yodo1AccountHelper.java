/*
 * Coordinates account work for the SDK: lifecycle forwarding to account plugins, login, account
 * switching, logout, and channel features such as leaderboards, achievements and cloud saves. A
 * login request picks a path (channel adapter, Drateno adapter, device id or third-party plugin)
 * and runs it on the UI thread. Each path ends in a Yodo1OpsCallback, usually from the user
 * center, and a shared callback saves the returned uid and token into the Yodo1OpsUser singleton.
 * It then lets the channel adapter stop the flow, or reports the result to the single
 * Yodo1AccountListener. The static _loginType records which path produced the login; logout and
 * the gated leaderboard, score and achievement calls read it later. So setAccountListener should
 * run before login, and a login should finish before those calls are made.
 */
package com.drateno.android.sdk.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.Yodo1Sensor;
import com.drateno.android.sdk.base.Yodo1OpsCallback;
import com.drateno.android.sdk.callback.Yodo1AccountListener;
import com.drateno.android.sdk.constants.LoginType;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YPermissionUtils;
import com.drateno.android.sdk.kit.YSdkUtils;
import com.drateno.android.sdk.open.Yodo1Analytics;
import com.drateno.android.sdk.open.Yodo1GameUtils;
import com.drateno.android.sdk.ops.usercenter.Yodo1OpsUserCenter;
import com.drateno.sdk.account.AccountPluginCallback;
import com.drateno.sdk.account.AccountPluginFactory;
import com.drateno.sdk.account.Yodo1AccountPluginBase;
import com.drateno.sdk.account.Yodo1OpsUser;
import com.drateno.sdk.adapter.ChannelAdapterBase;
import com.drateno.sdk.adapter.ChannelAdapterFactory;
import com.drateno.sdk.adapter.callback.ChannelSDKCallback;
import com.drateno.sdk.adapter.callback.ChannelSDKLoginCallback;
import com.drateno.sdk.adapter.callback.Yodo1ResultCallback;
import com.drateno.sdk.adapter.entity.User;
import com.drateno.sdk.adapter.function.AccountAdapterBase;
import com.drateno.sdk.adapter.function.PayAdapterBase;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * A process-wide singleton. All results go to the one listener held here, and all user data goes
 * to the Yodo1OpsUser singleton returned by getUser().
 */
public class Yodo1AccountHelper {

	private static String TAG = "[Yodo1AccountHelper]";

	/**
	 * Set by setAccountListener. It receives the login, switch, logout and registration results
	 * that this class reports.
	 */
	private Yodo1AccountListener _listener;

	/**
	 * Static, so it is shared by every caller. It stays null until a login path assigns it, and
	 * logout in this class does not reset it.
	 */
	private static LoginType _loginType;
	
	public static Yodo1AccountHelper instance;

	/**
	 * Creates the instance lazily on the first call, and every later call returns that same
	 * object.
	 */
	public static Yodo1AccountHelper getInstance() {
		if (instance == null) {
			instance = new Yodo1AccountHelper();
		}
		return instance;
	}

	private Yodo1AccountHelper() {
	}
	

	/**
	 * initAccountPlugin runs first so that getAllPlugins holds the registered plugins before the
	 * loop. Each non-null plugin then gets onApplicationCreate with the same Application.
	 */
	public void onCreateApplication(Application app){
    	AccountPluginFactory.getInstance().initAccountPlugin(app);
    	// The map keys are ignored. Each value is cast to Yodo1AccountPluginBase, so a value of
    	// any other type would throw ClassCastException here.
    	for (Iterator it = AccountPluginFactory.getInstance().getAllPlugins().entrySet().iterator(); it.hasNext();) {
    		Map.Entry entry= (Map.Entry)it.next();
    		Yodo1AccountPluginBase plugin=(Yodo1AccountPluginBase) entry.getValue();
    		if(plugin!=null){
    			plugin.onApplicationCreate(app);
    		}
    		
    	}
    }
	
	/**
	 * Forwards an Activity lifecycle event to every registered plugin. onResume, onStart, onPause,
	 * onStop, onDestroy and onRestart below use the same loop, each calling the matching plugin
	 * hook.
	 */
	public void onCreate(Activity activity){
		
    	for (Iterator it = AccountPluginFactory.getInstance().getAllPlugins().entrySet().iterator(); it.hasNext();) {
    		Map.Entry entry= (Map.Entry)it.next();
    		Yodo1AccountPluginBase plugin=(Yodo1AccountPluginBase) entry.getValue();
    		if(plugin!=null){
    			plugin.onActivityCreate(activity);
    		}
    		
    	}
    }
	
	
	public void onResume(Activity activity){
		
    	for (Iterator it = AccountPluginFactory.getInstance().getAllPlugins().entrySet().iterator(); it.hasNext();) {
    		Map.Entry entry= (Map.Entry)it.next();
    		Yodo1AccountPluginBase plugin=(Yodo1AccountPluginBase) entry.getValue();
    		if(plugin!=null){
    			plugin.onActivityResume(activity);
    		}
    		
    	}
    }
	
	public void onStart(Activity activity){
		
    	for (Iterator it = AccountPluginFactory.getInstance().getAllPlugins().entrySet().iterator(); it.hasNext();) {
    		Map.Entry entry= (Map.Entry)it.next();
    		Yodo1AccountPluginBase plugin=(Yodo1AccountPluginBase) entry.getValue();
    		if(plugin!=null){
    			plugin.onActivityStart(activity);
    		}
    		
    	}
    }
	
	public void onPause(Activity activity){
		
    	for (Iterator it = AccountPluginFactory.getInstance().getAllPlugins().entrySet().iterator(); it.hasNext();) {
    		Map.Entry entry= (Map.Entry)it.next();
    		Yodo1AccountPluginBase plugin=(Yodo1AccountPluginBase) entry.getValue();
    		if(plugin!=null){
    			plugin.onActivityPause(activity);
    		}
    		
    	}
    }
	
	public void onStop(Activity activity){
		
    	for (Iterator it = AccountPluginFactory.getInstance().getAllPlugins().entrySet().iterator(); it.hasNext();) {
    		Map.Entry entry= (Map.Entry)it.next();
    		Yodo1AccountPluginBase plugin=(Yodo1AccountPluginBase) entry.getValue();
    		if(plugin!=null){
    			plugin.onActivityStop(activity);
    		}
    		
    	}
    }
	
	public void onDestroy(Activity activity){
		
    	for (Iterator it = AccountPluginFactory.getInstance().getAllPlugins().entrySet().iterator(); it.hasNext();) {
    		Map.Entry entry= (Map.Entry)it.next();
    		Yodo1AccountPluginBase plugin=(Yodo1AccountPluginBase) entry.getValue();
    		if(plugin!=null){
    			plugin.onActivityDestroy(activity);
    		}
    		
    	}
    }
	
	public void onRestart(Activity activity){
		
    	for (Iterator it = AccountPluginFactory.getInstance().getAllPlugins().entrySet().iterator(); it.hasNext();) {
    		Map.Entry entry= (Map.Entry)it.next();
    		Yodo1AccountPluginBase plugin=(Yodo1AccountPluginBase) entry.getValue();
    		if(plugin!=null){
    			plugin.onActivityRestart(activity);
    		}
    		
    	}
    }
	
	/**
	 * Each plugin receives requestCode, resultCode and intent unchanged. Every plugin sees the
	 * result, not only the one that started the activity, so plugins must ignore request codes
	 * that are not theirs.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent){
		for (Iterator it = AccountPluginFactory.getInstance().getAllPlugins().entrySet().iterator(); it.hasNext();) {
    		Map.Entry entry= (Map.Entry)it.next();
    		Yodo1AccountPluginBase plugin=(Yodo1AccountPluginBase) entry.getValue();
    		if(plugin!=null){
    			plugin.onActivityResult(activity, requestCode, resultCode, intent);
    		}
    		
    	}
    }
	
	/**
	 * Forwards the new intent to every plugin in the order the factory's map iterates.
	 */
	public void onNewIntent(Activity activity, Intent intent){
		
    	for (Iterator it = AccountPluginFactory.getInstance().getAllPlugins().entrySet().iterator(); it.hasNext();) {
    		Map.Entry entry= (Map.Entry)it.next();
    		Yodo1AccountPluginBase plugin=(Yodo1AccountPluginBase) entry.getValue();
    		if(plugin!=null){
    			plugin.onActivityNewIntent(activity, intent);
    		}
    		
    	}
    }
	
	
	

	// for DRATENO 场景
	public void callbackForYodo1RegistView(int code, String msg) {
		YLog.d(TAG, " callbackForYodo1View, call ...");
		// Code 1 maps to Success, 2 to Cancel, and any other value to Failed. The error code
		// passed on is 0 in every case, and msg is not forwarded.
		switch (code) {
		case 1:
			_listener.onRegist(Yodo1ResultCallback.ResultCode.Success, 0);
			break;
		case 2:
			_listener.onRegist(Yodo1ResultCallback.ResultCode.Cancel, 0);
			break;
		default:
			_listener.onRegist(Yodo1ResultCallback.ResultCode.Failed, 0);
			break;
		}
	}

	/**
	 * Replaces any earlier listener; only the latest one gets callbacks.
	 */
	public void setAccountListener(Yodo1AccountListener listener) {
		YLog.d(TAG, "setAccountListener, call ...");
		this._listener = listener;
	}

	/**
	 * loginType is only logged. The request goes to the account adapter of the app's channel code,
	 * and if either adapter is missing only an error line is logged.
	 */
	public void screenRecording(final Activity activity, LoginType loginType) {
		YLog.d(TAG, "showVideo, call ... loginType = " + loginType);

		ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance()
				.getChannelAdapter(YSdkUtils.getChannelCode(activity));
		if (channelAdapter != null) {
			AccountAdapterBase accountAdapter = channelAdapter
					.getAccountAdapter();
			if (null != accountAdapter) {
				accountAdapter.screenRecording(activity);
			} else {
				YLog.e(TAG, "录屏异常 ChannelCode为"
						+ YSdkUtils.getChannelCode(activity) + "的相关SDK没有账号功能！");
			}
		} else {
			YLog.e(TAG, "录屏异常 ChannelCode为"
					+ YSdkUtils.getChannelCode(activity) + "的相关SDK没有引入！");
		}
	}

	/**
	 * Returns the account adapter's answer, or false when the channel adapter or its account
	 * adapter is missing.
	 */
	public boolean isCaptureSupported(Activity activity, LoginType loginType) {
		YLog.d(TAG, " isCaptureSupported, call , loginType = " + loginType);
		ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance()
				.getChannelAdapter(YSdkUtils.getChannelCode(activity));
		if (channelAdapter != null) {
			AccountAdapterBase accountAdapter = channelAdapter
					.getAccountAdapter();
			if (null != accountAdapter) {
				return accountAdapter.isCaptureSupported(activity);
			} else {
				YLog.e(TAG, "录屏异常 ChannelCode为"
						+ YSdkUtils.getChannelCode(activity) + "的相关SDK没有账号功能！");
			}

		} else {
			YLog.e(TAG, "isCaptureSupported异常 ChannelCode为"
					+ YSdkUtils.getChannelCode(activity) + "的相关SDK没有引入！");
		}
		return false;
	}

	/**
	 * Sends a token, uid and extra that the caller already holds straight to the user center as a
	 * channel login, with no channel SDK screen. It returns true at once, and the result arrives
	 * later through the listener.
	 */
	public boolean loginOps(final Activity activity, final boolean isChange,
			String token, String uid, String extra) {
		YLog.d(TAG, " loginOps1, call ...");
		YLog.d(TAG, " loginOps1, isChange:" + isChange
				+ " uid:" + uid + " extra:" + extra);
		if (null == this._listener) {
			YLog.d("Yodo1Account, 检测到没有设置回调函数，请调用setAccountListener传递有效的回调函数才能收到回调!");
		}
		// Copies the parameters into final locals so that the anonymous Runnable can capture them.
		final String tokenTemp = token;
		final String uidTemp = uid;
		final String extraTemp = extra;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Yodo1OpsCallback callback = new Yodo1OpsCallback() {
					@Override
					public void onResult(ResultCode resultCode, String msg) {
						YLog.d(TAG, " loginOps, callback, resultCode = "
								+ resultCode + ", msg = " + msg);
						// User info is saved before the error code is parsed. Here the result of
						// the save is not checked, so an adapter cannot stop the listener call on
						// this path.
						saveUserInfoForOps(activity, LoginType.Channel, msg);
						int errorCode = 0;
						try {
							JSONObject jsonObject = new JSONObject(msg);
							// With no default, a missing error_code gives an empty string.
							// parseInt("") then throws, the catch logs it, and errorCode stays 0.
							String codeStr = jsonObject.optString("error_code");
							errorCode = Integer.parseInt(codeStr);
						} catch (Exception e) {
							YLog.d("Yodo1AccountHelper", "onResult error_code"
									+ msg);
						}
						Yodo1ResultCallback.ResultCode _resultCode = Yodo1ResultCallback.ResultCode.Failed;
						if (resultCode == Yodo1OpsCallback.ResultCode.Success) {
							// _loginType becomes Channel only on success. A failed or cancelled
							// call leaves the previous type in place.
							_loginType = LoginType.Channel;
							_resultCode = Yodo1ResultCallback.ResultCode.Success;
						} else if (resultCode == Yodo1OpsCallback.ResultCode.Cancel) {
							_resultCode = Yodo1ResultCallback.ResultCode.Cancel;
						} else {
							// A failure that carries no error code is reported with 11, so the
							// listener never sees 0 together with Failed. Cancel keeps whatever
							// code was parsed.
							if (errorCode == 0)
								errorCode = 11;
						}

						if (null != _listener) {
							if (isChange) {
								_listener.onSwitchAccount(LoginType.Channel,
										_resultCode, errorCode);
							} else {
								_listener.onLogin(LoginType.Channel,
										_resultCode, errorCode);
							}
						}

					}
				};
				String channelCode = YSdkUtils.getChannelCode(activity);
				ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory
						.getInstance().getChannelAdapter(channelCode);
				// The pay adapter supplies the game type and channel version when it exists.
				PayAdapterBase payAdapter = null == channelAdapterBase ? null
						: channelAdapterBase.getPayAdapter();
				// Defaults used when the pay adapter is missing or returns empty strings. For
				// example, getSdkMode returning "" keeps "offline", and getChannelVersion
				// returning "2" replaces "1".
				String game_type = "offline";
				String channel_version = "1";
				if (null != payAdapter) {
					if (!TextUtils.isEmpty(payAdapter.getSdkMode(activity))) {
						game_type = payAdapter.getSdkMode(activity);
					}
					if (!TextUtils.isEmpty(payAdapter
							.getChannelVersion(activity))) {
						channel_version = payAdapter
								.getChannelVersion(activity);
					}
				}
				// The argument order is token, uid, extra, mode, version, app key, region, channel
				// code. loginByPayChannel and loginBeforePay pass the channel SDK's arg1, arg2 and
				// arg3 in those first three slots.
				Yodo1OpsUserCenter.getInstance().userCenterChannelLogin(tokenTemp,
						uidTemp, extraTemp, game_type, channel_version, Yodo1Builder
								.getInstance().getGameAppkey(),
						Yodo1Builder.getInstance().getRegionCode(), channelCode,
						callback);

			}

		});
		return true;

	}

	public boolean login(Activity activity, boolean isChange, int loginType,
			String extra) {
		YLog.d(TAG, " login1, call ...");
		// Converts the int through LoginType.getEntry. If that gives null, the null check in the
		// overload below reports Failed.
		return login(activity, isChange, LoginType.getEntry(loginType), extra);
	}

	/**
	 * The checks before the Runnable run on the caller's thread, and a false return means the
	 * request was rejected there. The login itself runs on the UI thread and reports through the
	 * listener. True means the request was dispatched, or a switch was handled synchronously.
	 */
	public boolean login(final Activity activity, boolean isChange,
			LoginType loginType, String extraParam) {
		YLog.d(TAG, " login, call ...");
		final String channelCode = YSdkUtils.getChannelCode(activity);
		YLog.d(TAG, " login, isChange = " + isChange + ", loginType = "
				+ loginType + ", extra = " + extraParam + " channelCode:"
				+ channelCode);

		if (null == this._listener) {
			YLog.d(TAG,
							" 检测到没有设置回调函数，请调用setAccountListener传递有效的回调函数才能收到回调!");
		}
		// A null type is reported with errorCode 0 and a null LoginType. isChange picks
		// onSwitchAccount or onLogin.
		if (null == loginType) {
			YLog.d(TAG,
							" 检测到LoginType传递错误! 请传递正确的类型。当前loginType = " + loginType);
			if (isChange) {
				_listener.onSwitchAccount(loginType, Yodo1ResultCallback.ResultCode.Failed, 0);
			} else {
				_listener.onLogin(loginType, Yodo1ResultCallback.ResultCode.Failed, 0);
			}
			return false;
		}

		// 处理渠道回调
		if (loginType == LoginType.Channel) {

			// A missing channel adapter is reported through onLogin with code 3, even when
			// isChange is true.
			ChannelAdapterBase channelAdapter = ChannelAdapterFactory
					.getInstance().getChannelAdapter(channelCode);
			if (channelAdapter == null) {
				YLog.d(TAG, "channelAdapter is null");
				this._listener.onLogin(loginType, Yodo1ResultCallback.ResultCode.Failed, 3);
				return false;
			}

			// A missing or unsupported account adapter returns false without calling the listener.
			if (null == channelAdapter.getAccountAdapter()
					|| !channelAdapter.getAccountAdapter().hasSupport()) {
				YLog.d(TAG, "该渠道不支持登录, hasSupport = false, channelCode="
						+ channelCode);
				return false;
			}
			// The permissions come from the account adapter. If the request fails, onLogin
			// receives Failed with code 13 and the login stops.
			if (!YPermissionUtils.requestedPermissions(activity,
					channelAdapter.getAccountAdapter().getLoginPermissions())) {
				YLog.d(TAG, "requestedPermissions failed.");
				this._listener.onLogin(loginType, Yodo1ResultCallback.ResultCode.Failed, 13);
				return false;
			}

		}
		// 处理QQ
		else if (loginType == LoginType.QQ) {
			// The third-party types need their plugin registered under the key shown and
			// hasSupport() true. Otherwise the call returns false and no listener method runs.
			Yodo1AccountPluginBase plugin = AccountPluginFactory.getInstance().getPlugin("QQ");
			if (null == plugin) {
				YLog.d(TAG,
						" 检测到QQ渠道没有引入!");
				return false;
			} else {
				if (!plugin.hasSupport()) {
					YLog.d(TAG,
									" 检测到qq渠道不支持登录, hasSupport = false");
					return false;
				}
			}

		}
		// 处理微信
		else if (loginType == LoginType.Wechat) {
			Yodo1AccountPluginBase plugin = AccountPluginFactory.getInstance().getPlugin("WECHAT");
			if (null == plugin) {
				YLog.d(TAG,
						" 检测到微信渠道没有引入!");
				return false;
			} else {
				if (!plugin.hasSupport()) {
					YLog.d(TAG,
									" 检测到微信渠道不支持登录, hasSupport = false");
					return false;
				}
			}
		}
		// 处理新浪微博
		else if (loginType == LoginType.Sina) {
			Yodo1AccountPluginBase plugin = AccountPluginFactory.getInstance().getPlugin("SINA");
			if (null == plugin) {
				YLog.d(TAG,
						" 检测到新浪微博没有引入!");
				return false;
			} else {
				if (!plugin.hasSupport()) {
					YLog.d(TAG,
									" 检测到新浪微博不支持登录, hasSupport = false");
					return false;
				}
			}
		}

		if (isChange) {
			// 是否已经登陆过
			if (!getUser().isLogin()) {
				YLog.d(TAG,
								" 用户没有登陆, 不能进行账号切换");
				if(_listener != null){
					_listener.onSwitchAccount(loginType, Yodo1ResultCallback.ResultCode.Failed, 12);
				}
				return true;
			}

			// 切换账号类型
			if (loginType != _loginType) {
				YLog.d(TAG,
								" 本次账号切换至的渠道与上次不同, 执行异平台处理逻辑");
				logout(activity);
				login(activity, false, loginType, extraParam);
				return true;
			}
		}

		// Final copies of the parameters for the Runnable and the callback it builds.
		final LoginType loginType_temp = loginType;
		final boolean isChange_temp = isChange;
		final String extra_temp = extraParam;

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This callback is shared by every path below. It saves user info, lets the
				// channel adapter stop the flow, and then reports to the listener.
				Yodo1OpsCallback callback = new Yodo1OpsCallback() {
					@Override
					public void onResult(ResultCode resultCode, String msg) {
						YLog.d(TAG,
								"opsLogin, callback, resultCode = "
										+ resultCode + ", loginType = "
										+ loginType_temp);

						boolean isHold = saveUserInfoForOps(activity,
								loginType_temp, msg);
						// A true return from the adapter's saveLoginUserInfo means it has taken
						// over this result, so neither loginCallback nor the listener runs.
						if (isHold) {
							YLog.d(TAG,
											"注意, 在保存用户信息时被adapter中断!");
							return;
						}

						int errorCode = 0;
						try {
							JSONObject jsonObject = new JSONObject(msg);
							// The default "0" makes a missing key parse to 0. A message that is
							// not JSON still throws, and errorCode then stays 0.
							String codeStr = jsonObject.optString("error_code", "0");
							errorCode = Integer.parseInt(codeStr);
						} catch (Exception e) {
							YLog.d(TAG, "onResult error_code"
									+ msg);
						}
						Yodo1ResultCallback.ResultCode _resultCode = Yodo1ResultCallback.ResultCode.Failed;
						if (resultCode == Yodo1OpsCallback.ResultCode.Success) {
							_resultCode = Yodo1ResultCallback.ResultCode.Success;

						} else if (resultCode == Yodo1OpsCallback.ResultCode.Cancel) {
							_resultCode = Yodo1ResultCallback.ResultCode.Cancel;
						} else {
							if (errorCode == 0)
								errorCode = 11;
						}

						// Only Channel logins give the adapter a second chance to stop the flow.
						// loginCallback receives the raw resultCode.value() and the unparsed
						// message. When the channel adapter is missing, this step is skipped and
						// the listener is still called.
						if (loginType_temp == LoginType.Channel) {
							ChannelAdapterBase channelAdapter = ChannelAdapterFactory
									.getInstance().getChannelAdapter(channelCode);
							if (channelAdapter != null) {
								AccountAdapterBase accountAdapter = channelAdapter
										.getAccountAdapter();
								boolean isHold_loginCallback = accountAdapter
										.loginCallback(activity, isChange_temp,
												extra_temp, resultCode.value(),
												msg);
								if (isHold_loginCallback) {
									YLog.d(TAG,
													" 注意, 在调用账号回调前被adapter中断!");
									return;
								}
							}
						}

						if (null != _listener) {
							if (isChange_temp) {
								// The listener receives the static _loginType set by whichever
								// login path ran (Channel, Drateno, a third-party type, or Device
								// after a fallback), not the requested loginType_temp.
								_listener.onSwitchAccount(_loginType,
										_resultCode, errorCode);
							} else {
								_listener.onLogin(_loginType, _resultCode,
										errorCode);
							}
						}
					}
				};

				// A Channel login whose channel code is "Drateno" takes the Drateno account path
				// rather than the pay channel adapter.
				if (loginType_temp == LoginType.Channel) {

					if ("Drateno".equals(channelCode)) {
						loginByDrateno(activity, isChange_temp, extra_temp, callback);
					} else {
						loginByPayChannel(activity, isChange_temp, extra_temp,
								callback);
					}

				}
				else if(loginType_temp == LoginType.Device)
				{
					// Device login sets _loginType itself before the request, so the listener
					// reports Device.
					loginByDevice(activity, callback);
				}
				else if (loginType_temp == LoginType.Drateno) {
					loginByDrateno(activity, isChange_temp, extra_temp, callback);
				}
				else if (loginType_temp == LoginType.QQ || loginType_temp == LoginType.Wechat
						|| loginType_temp == LoginType.Sina) {
					// The type is set before the plugin login starts, because loginByThirdparty
					// does not set it. getChannelCode() of the type gives the plugin key.
					_loginType = loginType_temp;
					loginByThirdparty(activity, loginType_temp.getChannelCode(), callback);
				}

			}
		});

		YLog.d(TAG, " login, call end...");
		return true;
	}

	/**
	 * Returns true only when the channel's account adapter says it is holding the result. Every
	 * early exit, and any exception, returns false so the caller goes on. Fields set before an
	 * exception stay in the user singleton.
	 */
	public boolean saveUserInfoForOps(Activity activity,
			LoginType loginType, String msg) {

		YLog.d(TAG, "saveUserInfoForOps, loginType = " + loginType + ", msg = "
				+ msg);

		// An empty message or a null type saves nothing and lets the caller continue.
		if (TextUtils.isEmpty(msg) || null == loginType) {
			return false;
		}

		// get uid,token
		try {
			JSONObject jsonObject = new JSONObject(msg);
			// optString returns the text of the value whether data is a nested object or a JSON
			// string, so both forms are parsed by the next step.
			String dataStr = jsonObject.optString("data");
			if (TextUtils.isEmpty(dataStr)) {
				return false;
			}

			JSONObject dataJson = new JSONObject(dataStr);
			String uid = dataJson.optString("uid");
			String token = dataJson.optString("token");
			// isnewuser defaults to 0 when absent. Only the value 1 marks the user as new.
			int isNewUser = dataJson.optInt("isnewuser");
			String yid = dataJson.optString("yid");
			// yid is written even when it is empty, so an earlier yid is overwritten by "".
			getUser().getUser().setYid(yid);

			// The user is marked as logged in only when the response carries a non-empty uid. For
			// example, {"data":{"uid":"u1","token":"t","isnewuser":1}} sets opsUid u1, token t,
			// isLogin true and isNewUser true.
			if (!TextUtils.isEmpty(uid)) {
				getUser().getUser().setOpsUid(uid);
				getUser().getUser().setIsLogin(true);
			}

			if (!TextUtils.isEmpty(token)) {
				getUser().getUser().setOpsToken(token);
			}

			getUser().getUser().setIsNewUser(isNewUser == 1 ? true : false);

			String from = "";
			// For a Channel login the source is the app's channel code; for other types it is the
			// code of the type.
			if (loginType == LoginType.Channel) {
				from = YSdkUtils.getChannelCode(activity);
			} else {
				from = loginType.getChannelCode();
			}
			getUser().getUser().setFrom(from);

			String extraStr = dataJson.optString("extra");

			ChannelAdapterBase channelAdapter = ChannelAdapterFactory
					.getInstance().getChannelAdapter(
							YSdkUtils.getChannelCode(activity));

			if (channelAdapter == null) {
				return false;
			}

			AccountAdapterBase acctAda = channelAdapter.getAccountAdapter();
			if (null == acctAda) {
				return false;
			}
			// Passes the updated user and the server's extra string to the adapter. Its boolean
			// answer becomes this method's result.
			return acctAda.saveLoginUserInfo(activity, getUser().getUser(),
					extraStr);

		} catch (Exception e) {
			YLog.d(TAG, e);
			return false;
		}
	}

	/**
	 * Logs in through an account plugin with isChange false and an empty extra. On success it
	 * sends the plugin's uid and token to the user center under the plugin's channel code. When no
	 * plugin is found, only a log line is written and callback is not called.
	 */
	public void loginByThirdparty(Activity activity, final String channelCode,
			final Yodo1OpsCallback callback) {
		YLog.d(TAG, " loginByThirdparty, call ... channelCode = " + channelCode);
		Yodo1AccountPluginBase plugin = AccountPluginFactory.getInstance().getPlugin(channelCode);
		if (null != plugin) {
			plugin.login(activity, false, "", new AccountPluginCallback() {
				@Override
				public void onResult(final int state, int errorCode, String msg) {
					YLog.d(TAG, " loginByThirdparty callback, state = "
							+ state + ", errorCode = " + errorCode + ", msg = "
							+ msg);
					// State 1 is success. If msg is not JSON, the empty defaults are still sent to
					// the user center.
					if (state == 1) {
						String uid = "";
						String token = "";
						String extra = "";
						try {
							JSONObject jsonObject = new JSONObject(msg);
							uid = jsonObject.optString("uid");
							token = jsonObject.optString("token");
							extra = jsonObject.optString("extra");
						} catch (Exception e) {
							e.printStackTrace();
						}

						Yodo1OpsUserCenter.getInstance().userCenterChannelLogin(
								token, uid, extra, YSdkUtils.getSdkMode(),
								YSdkUtils.getSdkVersion(activity), Yodo1Builder
										.getInstance().getGameAppkey(),
								Yodo1Builder.getInstance().getRegionCode(),
								channelCode, callback);

					} else {
						// State 2 becomes Cancel and any other state becomes Failed. Both carry a
						// message built by formatOpsRespones, for example {"error_code":"7"} for
						// errorCode 7.
						if (state == 2) {
							if (null != callback) {
								callback.onResult(Yodo1OpsCallback.ResultCode.Cancel,
										formatOpsRespones(errorCode));
							}
						} else {
							if (null != callback) {
								callback.onResult(Yodo1OpsCallback.ResultCode.Failed,
										formatOpsRespones(errorCode));
							}
						}

					}
				}
			});
		} else {
			YLog.e(TAG, "登录错误! ChannelCode为"
					+ YSdkUtils.getChannelCode(activity) + "的相关SDK没有引入！");
		}
	}

	/**
	 * Runs the channel SDK login and then exchanges its credentials with the user center. It falls
	 * back to device login when account support is off or the channel reports 101.
	 */
	public void loginByPayChannel(final Activity activity, boolean isChange,
			final String extraParam, final Yodo1OpsCallback callback) {
		final String channelCode = YSdkUtils.getChannelCode(activity);
		YLog.d(TAG, "loginByPayChannel call " + "isChange=" + isChange
				+ ",channelCode=" + channelCode + ",extra=" + extraParam);
		final ChannelAdapterBase chaAdapter = ChannelAdapterFactory
				.getInstance().getChannelAdapter(
						YSdkUtils.getChannelCode(activity));
		if (null != chaAdapter) {
			// hasSupport() looks up the adapter by Yodo1Builder's channel code, while chaAdapter
			// here comes from YSdkUtils.getChannelCode(activity).
			if (hasSupport()) {
				AccountAdapterBase accountAdapter = chaAdapter
						.getAccountAdapter();

				accountAdapter.login(activity, isChange, extraParam,
						new ChannelSDKLoginCallback() {

							@Override
							public void onLogin(String arg1, String arg2,
									String arg3) {
								YLog.d(TAG, channelCode + "渠道登陆成功,"
												+ "arg1=" + arg1 + ",arg2="
												+ arg2 + ",arg3=" + arg3);
								// The starting values are the SDK's own mode and "1". Non-empty
								// pay adapter values replace them.
								String game_type = YSdkUtils.getSdkMode();
								String chaVer = "1";
								PayAdapterBase payAdapter = chaAdapter
										.getPayAdapter();
								if (null != payAdapter) {
									String sdkMode = payAdapter
											.getSdkMode(activity);
									if (!TextUtils.isEmpty(sdkMode)) {
										game_type = sdkMode;
									}
									String channelVersion = payAdapter
											.getChannelVersion(activity);
									if (!TextUtils.isEmpty(channelVersion)) {
										chaVer = channelVersion;
									}
								}

								// _loginType is set before the request, so the shared callback
								// reports Channel whether the user center call succeeds or fails.
								_loginType = LoginType.Channel;
								Yodo1OpsUserCenter.getInstance()
										.userCenterChannelLogin(
												arg1,
												arg2,
												arg3,
												game_type,
												chaVer,
												Yodo1Builder.getInstance()
														.getGameAppkey(),
												Yodo1Builder.getInstance()
														.getRegionCode(),
												channelCode, callback);

							}

							@Override
							public void onFailed(int errorCode, String errorMsg) {

								// Error 101 switches to device login. loginByDevice sets
								// _loginType to Device and reuses the same callback.
								if (errorCode == 101) {
									YLog.d(TAG,
													" 转为设备登录 ... ");
									loginByDevice(activity, callback);

								} else {
									// Every failure other than 101 clears the stored user before
									// the callback runs.
									getUser().setUser(null);
									if (null != callback) {
										// Code 1 becomes Cancel. Code 5 and all other codes become
										// Failed with the same formatted message; only the log
										// line differs.
										if (errorCode == 1) {

											YLog.d(TAG,
															" 用户取消登陆 ... ");
											callback.onResult(Yodo1OpsCallback.ResultCode.Cancel,
													formatOpsRespones(errorCode));

										} else {
											// 错误码处理
											if (errorCode == 5) {
												YLog.d(TAG,
																channelCode
																		+ ",渠道要求用户手动登出，并要求游戏登出返回主界面");
												callback.onResult(Yodo1OpsCallback.ResultCode.Failed,
														formatOpsRespones(errorCode));

											} else {

												YLog.d(TAG,
																channelCode
																		+ "渠道登陆失败! errorCode = "
																		+ errorCode
																		+ ", msg = "
																		+ errorMsg);

												callback.onResult(Yodo1OpsCallback.ResultCode.Failed,
														formatOpsRespones(errorCode));

											}
										}

									}
								}
							}
						});
			} else {
				loginByDevice(activity, callback);
			}

		} else {
			// This message is plain text, not JSON. The shared login callback therefore fails to
			// parse it and reports error code 11.
			String msg = "登录错误! ChannelCode为" + channelCode + "的相关SDK没有引入！";
			YLog.e(TAG, msg);
			if (null != callback) {
				callback.onResult(Yodo1OpsCallback.ResultCode.Failed, msg);
			}

		}

	}

	/**
	 * Always uses the adapter registered as "Drateno", whatever the app's channel code. On success
	 * arg1 is passed on unchanged as the result message, and no user-center request is made here.
	 * When the adapter is missing or its account adapter's hasSupport() is false, the callback is
	 * never called.
	 */
	private void loginByDrateno(Activity activity, final boolean isChange,
			final String extraParam, final Yodo1OpsCallback callback) {
		ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance()
				.getChannelAdapter("Drateno");

		if (null != channelAdapter) {
			// The account adapter is taken from the Drateno channel adapter itself, not from the
			// app's channel.
			if (channelAdapter.getAccountAdapter().hasSupport()) {
				AccountAdapterBase accountAdapter = channelAdapter
						.getAccountAdapter();
				accountAdapter.login(activity, isChange, extraParam,
						new ChannelSDKLoginCallback() {

							@Override
							public void onLogin(String arg1, String arg2,
									String arg3) {

								YLog.d(TAG,
												"  Yodo1渠道登陆成功, arg1 = " + arg1
														+ ", arg2 = " + arg2
														+ ", arg3 = " + arg3);
								// Set before the callback runs, because the shared login callback
								// reads _loginType when it reports to the listener.
								_loginType = LoginType.Drateno;
								if (callback != null) {
									callback.onResult(Yodo1OpsCallback.ResultCode.Success,
											arg1);
								}

							}

							@Override
							public void onFailed(int errorCode, String errorMsg) {
								// Clears the stored user on any failure, including a cancel.
								getUser().setUser(null);

								if (null != callback) {
									if (errorCode == 1) {
										YLog.d(TAG,
														" Yodo1渠道用户取消登陆 ... ");
										callback.onResult(Yodo1OpsCallback.ResultCode.Cancel,
												formatOpsRespones(errorCode));

									} else {
										YLog.d(TAG,
														" Yodo1渠道登陆失败! errorCode = "
																+ errorCode
																+ ", msg = "
																+ errorMsg);
										callback.onResult(Yodo1OpsCallback.ResultCode.Failed,
												formatOpsRespones(errorCode));

									}
								}
							}
						});
			}
		}
	}

	/**
	 * Accepts any Context because it only reads the device id. _loginType is set to Device before
	 * the request, so the type is recorded even if the request fails. It uses the publish channel
	 * code rather than the app channel code.
	 */
	public void loginByDevice(Context activity, final Yodo1OpsCallback callback) {
		YLog.d(TAG, " loginByDevice, call ...");
		_loginType = LoginType.Device;
		Yodo1OpsUserCenter.getInstance().userCenterDeviceLogin(
				Yodo1GameUtils.getDeviceId(activity),
				Yodo1Builder.getInstance().getGameAppkey(), Yodo1Builder
						.getInstance().getRegionCode(), Yodo1Builder
						.getInstance().getPublishChannelCode(), callback);
	}

	/**
	 * Fails with code 12 unless a user is logged in and a login type is recorded. A Channel logout
	 * is delegated to the channel SDK and reported asynchronously. Every other type is cleared
	 * locally right away.
	 */
	public void logout(Activity activity) {
		YLog.d(TAG, " logout, call, isLogin = "
				+ getUser().isLogin());

		if (!getUser().isLogin() || _loginType == null) {
			YLog.d(TAG,
							" 登出异常, 检测到当前没有登录的用户!");
			if (_listener != null) {
				_listener.onLogout(Yodo1ResultCallback.ResultCode.Failed, 12);
			}
			return;
		}

		YLog.d(TAG, " logout, playerId == "
				+ getUser().getUser().getPlayerId() + ", loginType = "
				+ _loginType);

		if (_loginType == LoginType.Channel) {
			ChannelAdapterBase channelAdapter = ChannelAdapterFactory
					.getInstance().getChannelAdapter(
							YSdkUtils.getChannelCode(activity));
			// If the channel adapter is missing, nothing is cleared and the listener is not
			// called.
			if (channelAdapter != null) {
				channelAdapter.getAccountAdapter().logout(activity,
						new ChannelSDKCallback() {

							@Override
							public void onResult(int status, int errorCode,
									String params) {
								YLog.d(TAG,
												" logout channel, callback, status = "
														+ status
														+ ", errorCode = "
														+ errorCode
														+ ", params = " + params);
								Yodo1ResultCallback.ResultCode resultCode;
								// Only status 1 clears the user and ends the analytics session. On
								// Cancel or Failed the user stays logged in.
								switch (status) {
								case 1:
									getUser().setUser(null);
									resultCode = Yodo1ResultCallback.ResultCode.Success;
									Yodo1Analytics.logout();
									break;
								case 2:
									resultCode = Yodo1ResultCallback.ResultCode.Cancel;
									break;
								default:
									resultCode = Yodo1ResultCallback.ResultCode.Failed;
									break;
								}

								if (_listener != null) {
									_listener.onLogout(resultCode, errorCode);
								}
							}
						});
			}
		} else {
			// Device, Drateno and other types have no remote logout here, so the user is cleared
			// locally and Success 0 is reported at once.
			YLog.d(TAG,
							" logout device ...");
			getUser().setUser(null);
			if (_listener != null) {
				_listener.onLogout(Yodo1ResultCallback.ResultCode.Success, 0);
			}
			Yodo1Analytics.logout();
		}
		
	}

	/**
	 * Uses Yodo1Builder's channel code. Returns false when the channel adapter or its account
	 * adapter is missing.
	 */
	public boolean hasSupport() {
		YLog.d(TAG, " hasSupport, call ...");
		ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance()
				.getChannelAdapter(
						Yodo1Builder.getInstance().getChannelCode());
		if (null != channelAdapter && null != channelAdapter.getAccountAdapter()) {
			return channelAdapter.getAccountAdapter().hasSupport();
		} else {
			return false;
		}
	}

	/**
	 * Merges the game's role data into the stored user and passes the merged user to the channel's
	 * account adapter.
	 */
	public void submitUser(Activity activity, User user) {
		YLog.d(TAG, " submitUser, call ...");

		if (null == user) {
			YLog.d(TAG,
							"submitUser warning  >>>>>  User is null !");
			return;
		}

		String playerId = user.getPlayerId();
		int gender = user.getGender();
		int age = user.getAge();
		int level = user.getLevel();
		String nickName = user.getNickName();
		String serverId = user.getGameServerId();
		int partyid = user.getPartyid();
		String partyname = user.getPartyname();
		int partyroleid = user.getPartyroleid();
		String partyrolename = user.getPartyrolename();
		int power = user.getPower();
		String type = user.getType();
		String roleCTime = user.getRoleCTime();

		YLog.d(TAG, "submitUser,parameter user:" + user);

		// Only non-empty strings and positive numbers are copied, so a zero or empty field never
		// erases a stored value. Gender is copied for any non-zero value, negative values
		// included.
		if (!TextUtils.isEmpty(playerId)) {
			getUser().getUser().setPlayerId(playerId);
		}

		if (!TextUtils.isEmpty(nickName)) {
			getUser().getUser().setNickName(nickName);
		}

		if (level > 0) {
			getUser().getUser().setLevel(level);
		}
		if (age > 0) {
			getUser().getUser().setAge(age);
		}

		if (gender != 0) {
			getUser().getUser().setGender(gender);
		}
		if (!TextUtils.isEmpty(serverId)) {
			getUser().getUser().setGameServerId(serverId);
		}
		if (!TextUtils.isEmpty(nickName)) {
			getUser().getUser().setNickName(nickName);
		}
		if (partyid > 0) {
			getUser().getUser().setPartyid(partyid);
		}
		if (!TextUtils.isEmpty(partyname)) {
			getUser().getUser().setPartyname(partyname);
		}
		if (partyroleid > 0) {
			getUser().getUser().setPartyroleid(partyroleid);
		}
		if (!TextUtils.isEmpty(partyrolename)) {
			getUser().getUser().setPartyrolename(partyrolename);
		}
		if (power > 0) {
			getUser().getUser().setPower(power);
		}
		if (!TextUtils.isEmpty(type)) {
			getUser().getUser().setType(type);
		}
		if (!TextUtils.isEmpty(roleCTime)) {
			getUser().getUser().setRoleCTime(roleCTime);
		}

		ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance()
				.getChannelAdapter(YSdkUtils.getChannelCode(activity));
		// The adapter receives the singleton user, which holds the merged fields, not the argument
		// object.
		if (channelAdapter != null && channelAdapter.getAccountAdapter() != null) {
			channelAdapter.getAccountAdapter().submitUser(activity,
					getUser().getUser());
		}

	}

	/**
	 * Logs in with a username and password through the user center and reports through the
	 * listener. It returns at once and does not switch to the UI thread.
	 */
	public void loginDrateno(final String username, final String password,
			final boolean isChange) {
		YLog.d(TAG, " loginDrateno, call ...");
		YLog.d(TAG, " loginDrateno, userName = " + username
				+ ", isChange = " + isChange);
		Yodo1OpsUserCenter.getInstance().userCenterGameUserLogin(username,
				password, Yodo1Builder.getInstance().getGameAppkey(),
				Yodo1Builder.getInstance().getRegionCode(),
				YSdkUtils.getChannelCode(null), new Yodo1OpsCallback() {

					@Override
					public void onResult(ResultCode resultCode, String msg) {

						YLog.d(TAG,
								" loginDrateno, callback , resultCode = "
										+ resultCode + ", msg = " + msg);
						// User info is saved through the activity held by Yodo1Builder, and the
						// adapter's hold answer is ignored here.
						saveUserInfoForOps(Yodo1Builder.getInstance()
								.getActivity(), LoginType.Drateno, msg);

						int errorCode = 0;
						try {
							JSONObject jsonObject = new JSONObject(msg);
							String codeStr = jsonObject.optString("error_code", "0");
							errorCode = Integer.parseInt(codeStr);
						} catch (Exception e) {
							YLog.d("Yodo1AccountHelper", "onResult error_code"
									+ msg);
						}

						Yodo1ResultCallback.ResultCode _resultCode = Yodo1ResultCallback.ResultCode.Failed;
						if (resultCode == Yodo1OpsCallback.ResultCode.Success) {
							// Only a success records Drateno. On failure the listener receives
							// whatever type was recorded before, which is null if no login has run
							// yet.
							_loginType = LoginType.Drateno;
							_resultCode = Yodo1ResultCallback.ResultCode.Success;
						} else if (resultCode == Yodo1OpsCallback.ResultCode.Cancel) {
							_resultCode = Yodo1ResultCallback.ResultCode.Cancel;
						} else {
							if (errorCode == 0)
								errorCode = 11;
						}

						if (null != _listener) {
							if (isChange) {
								_listener.onSwitchAccount(_loginType,
										_resultCode, errorCode);
							} else {
								_listener.onLogin(_loginType, _resultCode,
										errorCode);
							}
						}

					}
				});

	}

	/**
	 * Leaderboard, score and achievement calls require a recorded _loginType and a logged-in user.
	 * They are forwarded only for Channel logins; Device and Drateno logins return false.
	 */
	public boolean openLeaderboards(Activity activity) {
		YLog.d(TAG, " openLeaderboards call ...");

		if (null == _loginType || !getUser().isLogin()) {
			YLog.d(TAG,
							" 错误, 打开排行榜功能必须要先登录!");
			return false;

		} else {
			// Any recorded type other than Channel falls through to the final return false. That
			// covers third-party logins as well as Device and Drateno.
			if (_loginType == LoginType.Channel) {
				ChannelAdapterBase channelAdapter = ChannelAdapterFactory
						.getInstance().getChannelAdapter(
								YSdkUtils.getChannelCode(activity));
				if (channelAdapter != null) {
					// Returns the account adapter's own answer.
					return channelAdapter.getAccountAdapter()
							.openLeaderboards(activity);
				} else {
					YLog.d(TAG,
									" 该渠道没有引入, ChannelCode = "
											+ YSdkUtils.getChannelCode(activity));
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Follows the same login and type gate as openLeaderboards. id is passed to the adapter
	 * unchanged.
	 */
	public boolean openAssignLeaderboards(Activity activity, String id) {
		YLog.d(TAG, " openAssignLeaderboards call ...");
		if (null == _loginType || !getUser().isLogin()) {
			YLog.d(TAG,
							" 错误, 打开排行榜功能必须要先登录!");
			return false;

		} else {
			if (_loginType == LoginType.Channel) {
				ChannelAdapterBase channelAdapter = ChannelAdapterFactory
						.getInstance().getChannelAdapter(
								YSdkUtils.getChannelCode(activity));
				if (channelAdapter != null) {
					return channelAdapter.getAccountAdapter()
							.openAssignLeaderboards(activity, id);
				} else {
					YLog.d(TAG,
									" 该渠道没有引入, ChannelCode = "
											+ YSdkUtils.getChannelCode(activity));
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Follows the same gate. The adapter receives the leaderboard id and score as given.
	 */
	public boolean updateScore(Activity activity, String id, long score) {
		YLog.d(TAG,
						" updateScore call ...");
		if (null == _loginType || !getUser().isLogin()) {
			YLog.d(TAG,
							" 错误, 上传积分之前必须要先登录!");
			return false;

		} else {
			if (_loginType == LoginType.Channel) {
				ChannelAdapterBase channelAdapter = ChannelAdapterFactory
						.getInstance().getChannelAdapter(
								YSdkUtils.getChannelCode(activity));
				if (channelAdapter != null) {
					return channelAdapter.getAccountAdapter().updateScore(
							activity, id, score);
				} else {
					YLog.d(TAG, " 该渠道没有引入, ChannelCode = "
							+ YSdkUtils.getChannelCode(activity));
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Asks the channel's account adapter directly. Neither _loginType nor the stored user is
	 * consulted.
	 */
	public boolean isLoginByChannel(Context context) {
		YLog.d(TAG, " isLoginByChannel call ...");
		ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance()
				.getChannelAdapter(YSdkUtils.getChannelCode(context));
		if (channelAdapter != null && channelAdapter.getAccountAdapter() != null) {
			return channelAdapter.getAccountAdapter().isLoggin(context);
		}
		return false;
	}

	/**
	 * Follows the same gate. achievementStr and step are passed to the adapter unchanged.
	 */
	public boolean achievementsUnlock(Activity activity, String achievementStr,
			int step) {
		YLog.d(TAG,
						" achievementsUnlock call ...");
		if (null == _loginType || !getUser().isLogin()) {
			YLog.d(TAG,
							" 错误, 解锁成就之前必须要先登录!");
			return false;

		} else {
			if (_loginType == LoginType.Channel) {
				ChannelAdapterBase channelAdapter = ChannelAdapterFactory
						.getInstance().getChannelAdapter(
								YSdkUtils.getChannelCode(activity));
				if (channelAdapter != null) {
					return channelAdapter.getAccountAdapter()
							.achievementsUnlock(activity, achievementStr, step);
				} else {
					YLog.d(TAG,
									" 该渠道没有引入, ChannelCode = "
											+ YSdkUtils.getChannelCode(activity));
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Follows the same gate and returns the adapter's answer for opening the achievements screen.
	 */
	public boolean achievementsOpen(Activity activity) {
		YLog.d(TAG,
						" achievementsOpen call ...");
		if (null == _loginType || !getUser().isLogin()) {
			YLog.d(TAG,
							" 错误, 打开成就页面之前必须要先登录!");
			return false;
		} else {
			if (_loginType == LoginType.Channel) {
				ChannelAdapterBase channelAdapter = ChannelAdapterFactory
						.getInstance().getChannelAdapter(
								YSdkUtils.getChannelCode(activity));
				if (channelAdapter != null) {
					return channelAdapter.getAccountAdapter()
							.achievementsOpen(activity);
				} else {
					YLog.d(TAG,
									" 该渠道没有引入, ChannelCode = "
											+ YSdkUtils.getChannelCode(activity));
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * The boolean is the adapter's immediate answer. The step data arrives later through callback.
	 */
	public boolean getAchievementSteps(Activity activity,
			final Yodo1ResultCallback callback) {
		YLog.d(TAG,
						" getAchievementSteps call ...");
		if (_loginType == null || !getUser().isLogin()) {
			YLog.d(TAG,
							" 错误, 获取成就进度之前必须要先登录!");
			return false;
		} else {
			if (_loginType == LoginType.Channel) {
				ChannelAdapterBase channelAdapter = ChannelAdapterFactory
						.getInstance().getChannelAdapter(
								YSdkUtils.getChannelCode(activity));
				if (channelAdapter != null) {
					return channelAdapter.getAccountAdapter()
							.getAchievementSteps(activity,
									new ChannelSDKCallback() {
										@Override
										public void onResult(int status,
												int errorCode, String params) {
											YLog.d(TAG,
															" getAchievementSteps callback, status = "
																	+ status
																	+ ", errorCode = "
																	+ errorCode
																	+ ", params = "
																	+ params);

											Yodo1ResultCallback.ResultCode resultCode = Yodo1ResultCallback.ResultCode.Failed;
											// Status 1 becomes Success and any other status
											// becomes Failed. params is passed on raw in both
											// cases.
											if (status == 1) {
												resultCode = Yodo1ResultCallback.ResultCode.Success;
											}

											if (callback != null) {
												callback.onResult(resultCode,
														params);
											}

										}

									});
				} else {
					YLog.d(TAG,
									" 该渠道没有引入, ChannelCode = "
											+ YSdkUtils.getChannelCode(activity));
					return false;
				}
			}
		}
		return false;
	}
	
	/**
	 * With no channel adapter, or one without an account adapter, only a log line is written, and
	 * callback is never called.
	 */
	public void loadToCloud(final Context context, final String key, final Yodo1ResultCallback callback)
	{
		YLog.d(TAG, " loadToCloud call ...");
		ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance()
				.getChannelAdapter(YSdkUtils.getChannelCode(context));
		if (channelAdapter != null && channelAdapter.getAccountAdapter() != null) {
			channelAdapter.getAccountAdapter().loadToCloud(context, key, new ChannelSDKCallback() {
				
				@Override
				public void onResult(int state, int errorCode, String msg) {
					YLog.d(TAG, " loadToCloud callback, status = " + state
							+ ", errorCode = " + errorCode + ", params = " + msg);
					Yodo1ResultCallback.ResultCode resultCode = Yodo1ResultCallback.ResultCode.Failed;
					// State 1 becomes Success and anything else becomes Failed. The adapter's msg
					// is passed on unchanged.
					if (state == 1) {
						resultCode = Yodo1ResultCallback.ResultCode.Success;
					}

					if (callback != null) {
						callback.onResult(resultCode, msg);
					}
				}
			});
			
		}else {
			YLog.d(TAG, " 不能从云端获取数据  该渠道没有引入, ChannelCode = "
					+ YSdkUtils.getChannelCode(context));
		}
	}
	
	/**
	 * No result is reported; when an adapter is missing, only a log line is written.
	 */
	public void saveToCloud(Context context, String key, String value)
	{
		YLog.d(TAG, " saveToCloud call ...");
		ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance()
				.getChannelAdapter(YSdkUtils.getChannelCode(context));
		if (channelAdapter != null && channelAdapter.getAccountAdapter() != null) {
			channelAdapter.getAccountAdapter().saveToCloud(context, key, value);
		}else {
			YLog.d(TAG, " 该渠道没有引入, ChannelCode = "
					+ YSdkUtils.getChannelCode(context));
		}
	}

	// getter

	public Yodo1OpsUser getUser() {
		// Every path reads and writes this one user object. setUser(null) on logout or failed
		// login clears it for all of them.
		return Yodo1OpsUser.getInstance();
	}

	/**
	 * Builds a message in the same shape the callbacks parse. errorCode 5 becomes
	 * {"error_code":"5"}, which optString and parseInt turn back into 5.
	 */
	private String formatOpsRespones(int errorCode) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("error_code", errorCode + "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	/**
	 * Sends the analytics anonymous id together with yid to the user center. The outcome is only
	 * logged, and an exception thrown by the call itself is caught and logged.
	 */
	private void sendSensorId(final String yid)
	{
		String sensorId = Yodo1Sensor.getAnonymousId();
		YLog.d(TAG, "client getAnonymousId:" + sensorId + " yid:" + yid);
		try {
			Yodo1OpsUserCenter.getInstance().sendSensorID(yid, sensorId, new Yodo1OpsCallback() {
				
				@Override
				public void onResult(ResultCode resultCode, String msg) {
					if(resultCode == ResultCode.Success)
					{
						YLog.d(TAG, "server bind sensor success，msg = " + msg);
					}else
					{
						YLog.d(TAG, "server bind sensor fail，msg = " + msg);
					}
				}
			});
		} catch (Exception e) {
			YLog.d(TAG, "client bind sensor exception : "+e.getMessage());
		}
	}

	// 支付逻辑
	public void loginBeforePay(final Activity activity, final String payChannelCode,
			final String extraParam, final Yodo1OpsCallback callback) {
		// Logs in with the app's channel code before a payment. The wrapper saves user info under
		// the type the private overload chose. It calls callback with the raw result, always
		// reports through onLogin and never through onSwitchAccount, and only then runs the
		// adapter's loginCallback with isChange false.
		loginBeforePay(activity, YSdkUtils.getChannelCode(activity), payChannelCode, extraParam, new Yodo1OpsCallback()
		{
			@Override
			public void onResult(ResultCode resultCode, String msg) {
				YLog.d(TAG, " opsLogin, callback, resultCode = "
						+ resultCode + ", loginType = "
						+ _loginType);

				// _loginType is read when the result arrives, after the private overload has set
				// it. User info is therefore saved under the Channel, Drateno or Device type chosen
				// there.
				boolean isHold = saveUserInfoForOps(activity,
						_loginType, msg);
				if (isHold) {
					YLog.d(TAG,
									" 注意, 在保存用户信息时被adapter中断!");
					return;
				}

				int errorCode = 0;
				try {
					JSONObject jsonObject = new JSONObject(msg);
					String codeStr = jsonObject.optString("error_code", "0");
					errorCode = Integer.parseInt(codeStr);
				} catch (Exception e) {
					YLog.d(TAG, "onResult error_code"
							+ msg);
				}
				Yodo1ResultCallback.ResultCode _resultCode = Yodo1ResultCallback.ResultCode.Failed;
				if (resultCode == Yodo1OpsCallback.ResultCode.Success) {
					_resultCode = Yodo1ResultCallback.ResultCode.Success;

				} else if (resultCode == Yodo1OpsCallback.ResultCode.Cancel) {
					_resultCode = Yodo1ResultCallback.ResultCode.Cancel;
				} else {
					if (errorCode == 0)
						errorCode = 11;
				}

				// callback is called here with no null check, before the listener, so the pay flow
				// learns the result first.
				callback.onResult(resultCode, msg);
				if (null != _listener) {
						_listener.onLogin(_loginType, _resultCode,
								errorCode);
				}

				// Here the adapter's loginCallback runs after the listener has been notified, so
				// its return value only ends this method.
				if (_loginType == LoginType.Channel) {
					ChannelAdapterBase channelAdapter = ChannelAdapterFactory
							.getInstance().getChannelAdapter(YSdkUtils.getChannelCode(activity));
					if (channelAdapter != null) {
						AccountAdapterBase accountAdapter = channelAdapter
								.getAccountAdapter();
						boolean isHold_loginCallback = accountAdapter
								.loginCallback(activity, false,
										extraParam, resultCode.value(),
										msg);
						if (isHold_loginCallback) {
							YLog.d(TAG,
											" 注意, 在调用账号回调前被adapter中断!");
							return;
						}
					}
				}
				
			}
		});

	}

	/**
	 * Records the expected type before the login starts: "Drateno" as the login channel code means
	 * Drateno, and any other code means Channel. The type becomes Device when hasSupport() is false,
	 * when the pay adapter is missing or says no login is needed, or when the channel fails with 101.
	 */
	private void loginBeforePay(final Activity activity, final String loginChannelCode, final String payChannelCode,
			final String extraParam, final Yodo1OpsCallback callback) {
		// payChannelCode is only written to the log; the adapter is looked up by loginChannelCode.
		YLog.d(TAG, "loginBeforePay call "
				+ "loginChannelCode=" + loginChannelCode
				+ ",payChannelCode=" + payChannelCode
				+ ",extra=" + extraParam);
		if("Drateno".equals(loginChannelCode)){
			_loginType = LoginType.Drateno;
		}else{
			_loginType = LoginType.Channel;
		}

		final ChannelAdapterBase channelAdapter = ChannelAdapterFactory
				.getInstance().getChannelAdapter(loginChannelCode);
		if (null != channelAdapter) {
			final PayAdapterBase payAdapter = channelAdapter
					.getPayAdapter();
			// The channel SDK login runs only when hasSupport() is true, a pay adapter exists and
			// it reports that a login is needed. In every other case the method falls back to
			// device login.
			if (hasSupport() && null != payAdapter && payAdapter.needLogin(activity)) {
				AccountAdapterBase accountAdapter = channelAdapter
						.getAccountAdapter();

				accountAdapter.login(activity, false, extraParam,
						new ChannelSDKLoginCallback() {

							@Override
							public void onLogin(String arg1, String arg2,
									String arg3) {
								YLog.d(TAG, loginChannelCode + "渠道登陆成功, "
										+ "arg1 = " + arg1 + ", arg2 = "
										+ arg2 + ", arg3 = " + arg3);
								String game_type = YSdkUtils.getSdkMode();
								String chaVer = "1";
								// payAdapter is known to be non-null here because of the check
								// above.
								String _sdkMode = payAdapter.getSdkMode(activity);
								if (!TextUtils.isEmpty(_sdkMode)) {
									game_type = _sdkMode;
								}
								String _channelVersion = payAdapter
										.getChannelVersion(activity);
								if (!TextUtils.isEmpty(_channelVersion)) {
									chaVer = _channelVersion;
								}
								
								Yodo1OpsUserCenter.getInstance()
										.userCenterChannelLogin(
												arg1,
												arg2,
												arg3,
												game_type,
												chaVer,
												Yodo1Builder.getInstance()
														.getGameAppkey(),
												Yodo1Builder.getInstance()
														.getRegionCode(),
												loginChannelCode, callback);
							}

							@Override
							public void onFailed(int errorCode, String errorMsg) {

								// 101 turns into device login with _loginType set to Device. Other
								// codes clear the user and report code 1 as Cancel and the rest as
								// Failed.
								if (errorCode == 101) {
									YLog.d(TAG,
													" 转为设备登录 ... ");
									_loginType = LoginType.Device;
									loginByDevice(activity, callback);

								} else {
									getUser().setUser(null);
									if (null != callback) {
										if (errorCode == 1) {
											YLog.d(TAG,
															" 用户取消登陆 ... ");
											callback.onResult(Yodo1OpsCallback.ResultCode.Cancel,
													formatOpsRespones(errorCode));
										} else {
											YLog.d(TAG,
															loginChannelCode
																	+ "渠道登陆失败! errorCode = "
																	+ errorCode
																	+ ", msg = "
																	+ errorMsg);
											callback.onResult(Yodo1OpsCallback.ResultCode.Failed,
													formatOpsRespones(errorCode));

										}
									}
								}
							}
						});
			} else {
				_loginType = LoginType.Device;
				loginByDevice(activity, callback);
			}
		} else {
			// A missing adapter reports Failed with the plain text "error". The wrapper cannot
			// parse it, so it reports error code 11, while _loginType keeps the value set above.
			callback.onResult(Yodo1OpsCallback.ResultCode.Failed, "error");
			YLog.e(TAG, "登录错误! ChannelCode为"
					+ YSdkUtils.getChannelCode(activity) + "的相关SDK没有引入！");
		}
	}

}
