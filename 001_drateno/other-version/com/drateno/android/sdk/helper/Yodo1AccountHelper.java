/*
 * Handles account login, account switching and logout for a game SDK, and passes leaderboard,
 * achievement and cloud-save calls to the app's channel adapter. A login picks one of three paths:
 * the channel SDK, whose results are then posted to the user center; the "Drateno" adapter; or
 * device-ID login. Each path sets the static loginType before its result arrives, then finishes in
 * an HttpYodo1Listener. For login, loginOps and loginBeforePay, that listener stores the user
 * through saveUserInfoForOps, gives the adapter a chance to take over, and reports to
 * accountListener. Session state lives in two places: loginType here and the shared Yodo1OpsUser
 * singleton. Login and channel results are also sent as tracking events through YTrack.
 */
package com.drateno.android.sdk.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.drateno.android.sdk.YTrack;
import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.callback.Yodo1AccountListener;
import com.drateno.android.sdk.constants.LoginType;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YSdkUtils;
import com.drateno.android.sdk.net.HttpYodo1Listener;
import com.drateno.android.sdk.open.Yodo1Analytics;
import com.drateno.android.sdk.open.Yodo1GameUtils;
import com.drateno.android.sdk.ops.usercenter.UserCenterApi;
import com.drateno.sdk.adapter.ChannelAdapterBase;
import com.drateno.sdk.adapter.ChannelAdapterFactory;
import com.drateno.sdk.adapter.Yodo1OpsUser;
import com.drateno.sdk.adapter.callback.ChannelSDKLoginCallback;
import com.drateno.sdk.adapter.callback.ChannelSDKPayCallback;
import com.drateno.sdk.adapter.callback.Yodo1ResultCallback;
import com.drateno.sdk.adapter.callback.Yodo1ResultCallback.ResultCode;
import com.drateno.sdk.adapter.entity.User;
import com.drateno.sdk.adapter.function.AccountAdapterBase;
import com.drateno.sdk.adapter.function.PayAdapterBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding the account listener; the private constructor means getInstance is the only
 * way to obtain it.
 */
public class Yodo1AccountHelper {

	private static final String TAG = "[Yodo1AccountHelper]";

	/**
	 * Null until the first getInstance call, which creates it.
	 */
	public static Yodo1AccountHelper instance;
	/**
	 * Receives login, switch, logout and register results, and stays null until setAccountListener
	 * is called. login returns early while it is null, and most other callers check it first.
	 * callbackForYodo1RegisterView calls it without a check, so it must be set before that method
	 * runs.
	 */
	Yodo1AccountListener accountListener;
	/**
	 * Static, and holds the type of the last login attempt, set before that attempt finishes. The
	 * login callbacks, logout and the leaderboard and achievement methods all read it, so a
	 * fallback to device login (which sets Device) changes what they report and allow.
	 */
	static LoginType loginType;

	private Yodo1AccountHelper() {
	}

	/**
	 * Creates the instance lazily on the first call and returns the same object on every later
	 * call.
	 */
	public static Yodo1AccountHelper getInstance() {
		if (instance == null) {
			instance = new Yodo1AccountHelper();
		}
		return instance;
	}

	/**
	 * Runs the app channel's SDK login, then posts the returned values to the user center. The
	 * outcome reaches listener as 0 on success or 11 on a user-center failure. Device login is
	 * used if the channel lacks login support or returns 101, and code 3 is used if no adapter
	 * exists. Support is checked through hasSupport2, which looks the adapter up by Yodo1Builder's
	 * channel code, not by channelCode here.
	 */
	private void loginByPayChannel(final Activity activity, final boolean isChange,  String extra, final HttpYodo1Listener listener) {
		final String channelCode = YSdkUtils.getChannelCode(activity);
		YLog.i(TAG, "loginByPayChannel call isChange=" + isChange + ",channelCode=" + channelCode + ",extra=" + extra);
		final ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelCode);
		if (adapter != null) {
			boolean hasSupport = hasSupport2();
			if (hasSupport) {
				// Set before the SDK call so login's callback reads Channel; a later device
				// fallback overwrites it with Device.
				loginType = LoginType.Channel;
				adapter.getAccountAdapter().login(activity, isChange, extra, new ChannelSDKLoginCallback() {
					@Override
					public void onLogin(String arg1, String arg2, String arg3) {
						YLog.i(TAG, channelCode + "渠道登陆成功,arg1=" + arg1 + ",arg2=" + arg2 + "," + "arg3=" + arg3);
						// Both values start as defaults, the SDK mode from YSdkUtils and the
						// version "1". A non-empty pay-adapter value replaces each one; for
						// example, a pay adapter returning "" for the mode keeps YSdkUtils' value.
						String sdk_mode = YSdkUtils.getSdkMode();
						String channel_version = "1";
						PayAdapterBase payAdapter = adapter.getPayAdapter();
						if (payAdapter != null) {
							String paySdkMode = payAdapter.getSdkMode(activity);
							if (!TextUtils.isEmpty(paySdkMode)) {
								sdk_mode = paySdkMode;
							}
							String payChannelVersion = payAdapter.getChannelVersion(activity);
							if (!TextUtils.isEmpty(payChannelVersion)) {
								channel_version = payChannelVersion;
							}
						}
						// The channel-side success is tracked before the user-center request, so
						// it is recorded even if that request later fails.
						reportChannelLoginTrack(1, 0, null, adapter.getSDKVersion());
						UserCenterApi.getInstance().reportChannelInfo(arg1, arg2, arg3, sdk_mode, channel_version, Yodo1Builder.getInstance().getGameAppkey(), Yodo1Builder.getInstance().getRegionCode(), channelCode, new HttpYodo1Listener() {
							@Override
							public void onSuccess(int code, String msg, JSONObject response) {
								// The user center's own code is dropped: success always goes on as
								// 0, and any failure as 11 whatever yodo1ErrorCode was.
								listener.onSuccess(0, msg, response);
							}

							@Override
							public void onFailure(int yodo1ErrorCode, String msg) {
								listener.onFailure(11, msg);
							}
						});
					}

					@Override
					public void onFailed(int code, int subCode, String msg) {
						YLog.i(TAG, channelCode + "渠道登陆失败! errorCode = " + code + ", msg = " + msg);
						// 101 reruns the attempt as device login with the same listener, so the
						// caller sees the device result and loginType becomes Device.
						if (code == 101) {
							YLog.i(TAG, "101转为设备登录 ... ");
							loginByDevice(activity, listener);
						} else {
							// Channel code 1 becomes 2, which login's callback turns into
							// ResultCode.Cancel, and is tracked as 0 ("cancel"). Other codes are
							// tracked as 2 ("fail").
							if (code == 1) {
								listener.onFailure(2, msg);
								reportChannelLoginTrack(0, subCode, msg, adapter.getSDKVersion());
							} else {
								listener.onFailure(0, msg);
								reportChannelLoginTrack(2, subCode, msg, adapter.getSDKVersion());
							}
						}
					}
				});
			} else {
				YLog.i(TAG, "该渠道不支持登录，改为设备登录, hasSupport = false, channelCode=" + channelCode);
				loginByDevice(activity, listener);
			}
		} else {
			// No adapter for this channel code: the listener gets code 3 and no device fallback is
			// tried.
			String error = "登录错误! ChannelCode为" + channelCode + "的相关SDK没有引入！";
			YLog.e(TAG, error);
			listener.onFailure(3, error);
		}
	}

	/**
	 * Logs in through the "Drateno" adapter, if it supports login. arg1 is taken as the user-center
	 * response itself, so there is no reportChannelInfo step. loginType becomes Drateno before the
	 * support check, so it changes even when this fails with code 3.
	 */
	final void loginByDrateno(final Activity activity, final boolean isChange, final String extra, final HttpYodo1Listener listener) {
		final ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance().getChannelAdapter("Drateno");
		loginType = LoginType.Drateno;
		if (adapter != null && adapter.getAccountAdapter().hasSupport()) {
			adapter.getAccountAdapter().login(activity, isChange, extra, new ChannelSDKLoginCallback() {
				@Override
				public void onLogin(String arg1, String arg2, String arg3) {
					YLog.i(TAG, "Yodo1渠道登陆成功, arg1 = " + arg1 + ", arg2 = " + arg2 + ", arg3 = " + arg3);
					JSONObject data = null;
					try {
						// If arg1 is not valid JSON, data stays null and success is still
						// reported; saveUserInfoForOps then returns false for the null response.
						data = new JSONObject(arg1);
					} catch (JSONException e) {
						YLog.i(TAG, e);
					}
					listener.onSuccess(0, "", data);
				}

				@Override
				public void onFailed(int code, int subCode, String msg) {
					YLog.i(TAG, " loginByDrateno! onFailed = " + code + ", msg = " + msg);
					// No tracking event is sent here, unlike the channel path.
					if (code == 1) {
						listener.onFailure(2, msg);
					} else {
						listener.onFailure(0, msg);
					}
				}
			});
		} else {
			YLog.e(TAG, "登录错误! ChannelCode为Yodo1的相关SDK没有引入！或者不支持！");
			listener.onFailure(3, "登录错误! ChannelCode为Yodo1的相关SDK没有引入！或者不支持！");
		}
	}

	/**
	 * Sets loginType to Device before the request and hands listener straight to the user center,
	 * so its codes reach the caller unchanged.
	 */
	private void loginByDevice(final Context context, final HttpYodo1Listener listener) {
		YLog.i(TAG, " loginByDevice, call ...");
		loginType = LoginType.Device;
		UserCenterApi.getInstance().requestDeviceLogin(Yodo1GameUtils.getDeviceId(context), Yodo1Builder.getInstance().getGameAppkey(), Yodo1Builder.getInstance().getRegionCode(), YSdkUtils.getPublishCode(context), listener);
	}

	/**
	 * Maps 1 to Success, 2 to Cancel and any other code to Failed; the second onRegist argument is
	 * always 0.
	 */
	public void callbackForYodo1RegisterView(int code, String msg) {
		YLog.i(TAG, "callbackForYodo1RegisterView, call.code:" + code + " msg:" + msg);
		switch (code) {
		case 1:
			accountListener.onRegist(ResultCode.Success, 0);
			break;
		case 2:
			accountListener.onRegist(ResultCode.Cancel, 0);
			break;
		default:
			accountListener.onRegist(ResultCode.Failed, 0);
			break;
		}
	}

	public void setAccountListener(Yodo1AccountListener listener) {
		YLog.i(TAG, "setAccountListener, call ...");
		accountListener = listener;
	}

	/**
	 * For callers that already hold the channel token and uid: skips the channel SDK and only
	 * reports them to the user center. Always reported as LoginType.Channel, with 0 on success and
	 * 11 on failure. A missing listener is only logged, unlike in login.
	 */
	public void loginOps(final Activity activity, final boolean isChange, final String token, final String uid, final String extra) {
		YLog.i(TAG, " loginOps1, call ...");
		YLog.i(TAG, " loginOps1, isChange:" + isChange + " token:" + (TextUtils.isEmpty(token) ? token : "***") + " uid:" + uid + " extra:" + extra);
		// Continues without a listener: the request still runs and saveUserInfoForOps still
		// updates the shared user.
		if (accountListener == null) {
			YLog.i("Yodo1Account, 检测到没有设置回调函数，请调用setAccountListener传递有效的回调函数才能收到回调!");
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// These defaults differ from loginByPayChannel, which starts from
				// YSdkUtils.getSdkMode(). Non-empty pay-adapter values override them.
				String sdk_mode = "offline";
				String channel_version = "1";
				String channelCode = YSdkUtils.getChannelCode(activity);
				ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelCode);
				// A missing adapter or pay adapter leaves both defaults in place instead of
				// failing the login.
				PayAdapterBase payAdapter = adapter != null ? adapter.getPayAdapter() : null;
				if (payAdapter != null && !TextUtils.isEmpty(payAdapter.getSdkMode(activity))) {
					sdk_mode = payAdapter.getSdkMode(activity);
				}
				if (payAdapter != null && !TextUtils.isEmpty(payAdapter.getChannelVersion(activity))) {
					channel_version = payAdapter.getChannelVersion(activity);
				}
				String game_appKey = Yodo1Builder.getInstance().getGameAppkey();
				String region_code = Yodo1Builder.getInstance().getRegionCode();
				final HttpYodo1Listener callback = new HttpYodo1Listener() {
					@Override
					public void onSuccess(int code, String msg, JSONObject response) {
						YLog.i(TAG, "loginOps, onSuccess, resultCode = " + code + ", msg = " + msg);
						// Sets the static field, which logout and the leaderboard and achievement
						// methods read.
						loginType = LoginType.Channel;
						saveUserInfoForOps(activity, loginType, response);
						if (accountListener != null) {
							if (isChange) {
								accountListener.onSwitchAccount(loginType, ResultCode.Success, code);
							} else {
								accountListener.onLogin(loginType, ResultCode.Success, code);
							}
						}
					}

					@Override
					public void onFailure(int code, String msg) {
						YLog.i(TAG, "loginOps, onFailure, resultCode = " + code + ", msg = " + msg);
						ResultCode resultCode = ResultCode.Failed;
						// Resets the shared user with setUser(null) before the listener is told of
						// the failure.
						getOpsUser().setUser(null);
						if (accountListener != null) {
							if (isChange) {
								accountListener.onSwitchAccount(LoginType.Channel, resultCode, code);
							} else {
								accountListener.onLogin(LoginType.Channel, resultCode, code);
							}
						}
					}
				};
				HttpYodo1Listener opsListener = new HttpYodo1Listener() {
					@Override
					public void onSuccess(int code, String msg, JSONObject response) {
						// Normalises results the same way as loginByPayChannel: any user-center
						// success becomes 0, and any failure becomes 11.
						callback.onSuccess(0, msg, response);
					}

					@Override
					public void onFailure(int yodo1ErrorCode, String msg) {
						callback.onFailure(11, msg);
					}
				};
				// The caller's token, uid and extra stand in for the three values a channel SDK
				// login would return.
				UserCenterApi.getInstance().reportChannelInfo(token, uid, extra, sdk_mode, channel_version, game_appKey, region_code, channelCode, opsListener);
			}
		});
	}

	/**
	 * 调用登录接口
	 * 
	 * @param activity
	 *            当前游戏的activity
	 * @param isChange
	 *            是否是切换账号行为
	 */
	public void login(Activity activity, boolean isChange, int _loginType, String extra) {
		// _loginType is converted by LoginType.getEntry; a null result is reported as a failure by
		// login.
		YLog.i(TAG, "login1, call ...");
		login(activity, isChange, LoginType.getEntry(_loginType), extra);
	}

	/**
	 * Validates the listener, the type and, for switches, the session before posting to the UI
	 * thread. On Channel it uses loginByPayChannel unless channelCode is "Drateno". Every path
	 * that reaches the callback built below stores the user, lets the adapter intercept, then
	 * reports to accountListener.
	 */
	public void login(final Activity activity, final boolean isChange, final LoginType _loginType, final String extra) {
		YLog.i(TAG, " login, call ...");
		final String channelCode = YSdkUtils.getChannelCode(activity);
		YLog.i(TAG, " login, isChange = " + isChange + ", loginType = " + _loginType + ", extra = " + extra + " channelCode:" + channelCode);
		if (accountListener == null) {
			YLog.e(TAG, "检测到没有设置回调函数，请调用setAccountListener传递有效的回调函数才能收到回调!");
			// Returns without any callback, so the game receives no result for this call.
			return;
		}
		// 参数检测
		if (_loginType == null) {
			YLog.i(TAG, " 检测到LoginType传递错误! 请传递正确的类型。当前loginType=null");
			if (isChange) {
				accountListener.onSwitchAccount(null, ResultCode.Failed, 0);
			} else {
				accountListener.onLogin(null, ResultCode.Failed, 0);
			}
			return;
		}
		// 同平台处理逻辑
		if (isChange) {
			// A switch needs an existing session; otherwise it reports Failed with 12 and makes no
			// login attempt.
			if (!getOpsUser().isLogin()) {
				YLog.i(TAG, " 用户没有登陆, 不能进行账号切换");
				accountListener.onSwitchAccount(_loginType, ResultCode.Failed, 12);
				return;
			}
			// A switch to the same type as the last login goes on through the chosen path with
			// isChange true. A different type ends the session and starts a plain login, so its
			// result arrives through onLogin, not onSwitchAccount.
			if (_loginType != loginType) {
				YLog.i(TAG, " 本次账号切换至的渠道与上次不同, 执行异平台处理逻辑");
				// login starts as soon as logout returns; for a Channel session logout only
				// hands a callback to the adapter, and login does not wait for it.
				logout(activity);
				login(activity, false, _loginType, extra);
				return;
			}
		}
		// 切换到主线程
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final HttpYodo1Listener callback = new HttpYodo1Listener() {
					@Override
					public void onSuccess(int code, String msg, JSONObject response) {
						YLog.i(TAG, "opsLogin, onSuccess, code:" + code + " msg:" + msg + " loginType:" + loginType);
						// Reads the static loginType, not _loginType. A Channel request on the
						// "Drateno" channel is reported as Drateno, and a fallback to device login as
						// Device. true means the adapter delivers the result itself, so nothing
						// else runs.
						boolean handleByAdapter = saveUserInfoForOps(activity, loginType, response);
						if (handleByAdapter) {
							YLog.i(TAG, "注意, 在保存用户信息时被adapter中断!");
							return;
						}
						// Only Channel and Drateno sessions get the adapter hook and user-center
						// tracking; Device logins go straight to the listener. The hook uses the
						// adapter for the app's channelCode, even when the login went through the
						// "Drateno" adapter.
						if (loginType == LoginType.Channel || loginType == LoginType.Drateno) {
							ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelCode);
							if (adapter != null) {
								AccountAdapterBase accountAdapter = adapter.getAccountAdapter();
								// true means the adapter will report the result itself, so
								// tracking and the listener call are skipped.
								boolean handled = accountAdapter.loginCallback(activity, isChange, extra, code, msg);
								if (handled) {
									YLog.i(TAG, " 注意, 在调用账号回调前被adapter中断!");
									return;
								}
							}
							reportUsercenterLoginTrack(1, code, msg);
						}
						if (accountListener != null) {
							if (isChange) {
								accountListener.onSwitchAccount(loginType, ResultCode.Success, code);
							} else {
								accountListener.onLogin(loginType, ResultCode.Success, code);
							}
						}
					}

					@Override
					public void onFailure(int code, String msg) {
						// Resets the shared user before tracking and reporting.
						getOpsUser().setUser(null);
						YLog.i(TAG, "opsLogin, onFailure, yodo1ErrorCode = " + code + ", msg = " + msg);
						if (loginType == LoginType.Channel || loginType == LoginType.Drateno) {
							// Result 0 is recorded by reportUsercenterLoginTrack as "fail",
							// including when resultCode below becomes Cancel.
							reportUsercenterLoginTrack(0, code, msg);
						}
						ResultCode resultCode = ResultCode.Failed;
						// Code 2 comes from a channel-side code 1 in the channel and Drateno login
						// paths.
						if (code == 2) {
							resultCode = ResultCode.Cancel;
						}
						if (accountListener != null) {
							if (isChange) {
								accountListener.onSwitchAccount(loginType, resultCode, code);
							} else {
								accountListener.onLogin(loginType, resultCode, code);
							}
						}
					}
				};
				// 根据登录类型执行不同流程
				if (_loginType == LoginType.Channel) {
					// 判断是走支付渠道登录还是走Yodo1登录
					if (!"Drateno".equals(channelCode)) {
						// 1. 走支付渠道登录
						loginByPayChannel(activity, isChange, extra, callback);
					} else {
						// 2. 走Yodo1登录
						loginByDrateno(activity, isChange, extra, callback);
					}
				} else if (_loginType == LoginType.Device) {
					loginByDevice(activity, callback);
				} else if (_loginType == LoginType.Drateno) {
					// A LoginType value other than Channel, Device or Drateno matches no branch,
					// so no login runs and no callback fires.
					loginByDrateno(activity, isChange, extra, callback);
				}
			}
		});
	}

	/**
	 * 保存用户登录返回的数据信息
	 * 
	 * @return true : adapter需要手动回调, false :
	 *         adapter不需要手动回调，登录完成后，sdk自动进入后续的初始化和奖励发放
	 */
	public boolean saveUserInfoForOps(Activity activity, LoginType _loginType, JSONObject response) {
		// response["data"] is read as a JSON string (a nested object comes back as its text) with uid,
		// token, isnewuser and yid. Returns false on null input, missing data, any exception or a
		// missing adapter. Otherwise returns saveLoginUserInfo, where true means the adapter will
		// deliver the login result itself.
		YLog.i(TAG, "saveUserInfoForOps, loginType = " + _loginType + ", msg = " + response);
		// Both the response and the type are needed: the type decides the from value below.
		if (response == null || _loginType == null) {
			return false;
		}
		try {
			String dataJsonStr = response.optString("data");
			if (TextUtils.isEmpty(dataJsonStr)) {
				return false;
			} else {
				// Throws a JSONException if data is not valid JSON; the catch below turns that
				// into false, leaving the shared user unchanged.
				JSONObject jsonObject = new JSONObject(dataJsonStr);
				String uid = jsonObject.optString("uid");
				String token = jsonObject.optString("token");
				int isnewuser = jsonObject.optInt("isnewuser");
				String yid = jsonObject.optString("yid");
				// Updates the shared user in place. yid is always overwritten, even with the empty
				// string optString returns for a missing key. uid and token replace the stored
				// values only when non-empty, and only a non-empty uid marks the user logged in.
				User user = getOpsUser().getUser();
				user.setYid(yid);
				if (!TextUtils.isEmpty(uid)) {
					user.setOpsUid(uid);
					user.setIsLogin(true);
				}
				if (!TextUtils.isEmpty(token)) {
					user.setOpsToken(token);
				}
				// Only exactly 1 counts as new; a missing key reads as 0, so the user is set as
				// not new.
				user.setIsNewUser(isnewuser == 1 ? true : false);
				// Channel logins record the app's channel code; Device and Drateno record the type's
				// own channel code.
				String from = _loginType == LoginType.Channel ? YSdkUtils.getChannelCode(activity) : _loginType.getChannelCode();
				user.setFrom(from);
				String extra = jsonObject.optString("extra");
				// Analytics gets the login before the adapter lookup, so it is recorded even when
				// false is returned for a missing adapter.
				Yodo1Analytics.login(user);
				// Looked up by the app's channel code, whatever _loginType is.
				ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(YSdkUtils.getChannelCode(activity));
				if (channelAdapter == null) {
					return false;
				} else {
					AccountAdapterBase accountAdapter = channelAdapter.getAccountAdapter();
					if (accountAdapter == null) {
						return false;
					} else {
						return accountAdapter.saveLoginUserInfo(activity, user, extra);
					}
				}
			}
		} catch (Exception e) {
			YLog.i(TAG, e);
			return false;
		}
	}

	/**
	 * Needs a session and a known loginType; otherwise it reports Failed with 12. Channel sessions
	 * log out through the adapter, and the result comes later in its callback. Device and Drateno
	 * sessions reset the user and report Success with 0 at once.
	 */
	public void logout(final Activity activity) {
		YLog.i(TAG, " logout, call, isLogin = " + getOpsUser().isLogin());
		if (!getOpsUser().isLogin() || loginType == null) {
			YLog.i(TAG, " 登出异常, 检测到当前没有登录的用户!");
			if (accountListener != null) {
				accountListener.onLogout(ResultCode.Failed, 12);
			}
			return;
		}
		YLog.i(TAG, " logout, playerId == " + getOpsUser().getUser().getPlayerId() + ", loginType = " + loginType);
		if (loginType == LoginType.Channel) {
			ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance().getChannelAdapter(YSdkUtils.getChannelCode(activity));
			if (adapter != null) {
				AccountAdapterBase accountAdapter = adapter.getAccountAdapter();
				accountAdapter.logout(activity, new ChannelSDKPayCallback() {
					@Override
					public void onResult(int channelResultCode, int errorCode, String msg) {
						YLog.i(TAG, " logout channel, callback, channelCode = " + channelResultCode + ", errorCode = " + errorCode + ", params = " + msg);
						ResultCode resultCode = ResultCode.Failed;
						// 1 resets the user and reports Success, and 2 reports Cancel. Any other
						// value reports Failed; for both Cancel and Failed the session is kept.
						// errorCode is passed through unchanged.
						switch (channelResultCode) {
						case 1:
							getOpsUser().setUser(null);
							resultCode = ResultCode.Success;
							Yodo1Analytics.logout(false);
							break;
						case 2:
							resultCode = ResultCode.Cancel;
							break;
						}
						if (accountListener != null) {
							accountListener.onLogout(resultCode, errorCode);
						}
					}
				});
			}
		} else {
			YLog.i(TAG, " logout device ...");
			getOpsUser().setUser(null);
			if (accountListener != null) {
				accountListener.onLogout(ResultCode.Success, 0);
			}
			// Called after the listener has been told of the logout, unlike the channel branch,
			// where analytics is told first.
			Yodo1Analytics.logout(false);
		}
	}

	/**
	 * Uses Yodo1Builder's channel code, while the other lookups use YSdkUtils.getChannelCode.
	 * Returns false when no adapter is found.
	 */
	public boolean hasSupport2() {
		YLog.i(TAG, " hasSupport, call ...");
		ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(Yodo1Builder.getInstance().getChannelCode());
		if (channelAdapter != null) {
			AccountAdapterBase accountAdapter = channelAdapter.getAccountAdapter();
			return accountAdapter.hasSupport();
		}
		return false;
	}

	/**
	 * Merges only the set fields of _user into the shared user. Strings count as set when
	 * non-empty, and the numeric fields other than gender when positive. Gender counts as set when
	 * not 0, so a negative gender is copied but 0 is not. Unset fields keep their stored values,
	 * and the merged user then goes to the channel adapter, if there is one.
	 */
	public void submitUser(Activity activity, User _user) {
		YLog.i(TAG, " submitUser, call ...");
		if (_user == null) {
			YLog.i(TAG, "submitUser warning  >>>>>  User is null !");
			return;
		}
		String playerId = _user.getPlayerId();
		int gender = _user.getGender();
		int age = _user.getAge();
		int level = _user.getLevel();
		String nickName = _user.getNickName();
		String gameServerId = _user.getGameServerId();
		int partyid = _user.getPartyid();
		String partyname = _user.getPartyname();
		int partyroleid = _user.getPartyroleid();
		String partyrolename = _user.getPartyrolename();
		int power = _user.getPower();
		String type = _user.getType();
		String roleCTime = _user.getRoleCTime();
		YLog.i(TAG, "submitUser,parameter user:" + _user);
		if (!TextUtils.isEmpty(playerId)) {
			getOpsUser().getUser().setPlayerId(playerId);
		}
		if (!TextUtils.isEmpty(nickName)) {
			getOpsUser().getUser().setNickName(nickName);
		}
		if (level > 0) {
			getOpsUser().getUser().setLevel(level);
		}
		if (age > 0) {
			getOpsUser().getUser().setAge(age);
		}
		if (gender != 0) {
			getOpsUser().getUser().setGender(gender);
		}
		if (!TextUtils.isEmpty(gameServerId)) {
			getOpsUser().getUser().setGameServerId(gameServerId);
		}
		if (!TextUtils.isEmpty(nickName)) {
			getOpsUser().getUser().setNickName(nickName);
		}
		if (partyid > 0) {
			getOpsUser().getUser().setPartyid(partyid);
		}
		if (!TextUtils.isEmpty(partyname)) {
			getOpsUser().getUser().setPartyname(partyname);
		}
		if (partyroleid > 0) {
			getOpsUser().getUser().setPartyroleid(partyroleid);
		}
		if (!TextUtils.isEmpty(partyrolename)) {
			getOpsUser().getUser().setPartyrolename(partyrolename);
		}
		if (power > 0) {
			getOpsUser().getUser().setPower(power);
		}
		if (!TextUtils.isEmpty(type)) {
			getOpsUser().getUser().setType(type);
		}
		if (!TextUtils.isEmpty(roleCTime)) {
			getOpsUser().getUser().setRoleCTime(roleCTime);
		}
		ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance().getChannelAdapter(YSdkUtils.getChannelCode(activity));
		if (adapter != null) {
			AccountAdapterBase accountAdapterBase = adapter.getAccountAdapter();
			accountAdapterBase.submitUser(activity, getOpsUser().getUser());
		}
	}

	/**
	 * Leaderboard and achievement calls work only for a logged-in Channel session; Device and
	 * Drateno sessions get false.
	 */
	public boolean openLeaderboards(Activity activity) {
		YLog.i(TAG, " openLeaderboards call ...");
		// Checks run before any adapter lookup, so nothing reaches the adapter without a session.
		if (loginType == null || !getOpsUser().isLogin()) {
			YLog.i(TAG, " 错误, 打开排行榜功能必须要先登录!");
			return false;
		}
		// A Drateno session returns false here even when the app's channel is "Drateno".
		if (loginType == LoginType.Channel) {
			ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance().getChannelAdapter(YSdkUtils.getChannelCode(activity));
			if (adapter != null) {
				AccountAdapterBase accountAdapter = adapter.getAccountAdapter();
				return accountAdapter.openLeaderboards(activity);
			} else {
				YLog.i(TAG, " 该渠道没有引入, ChannelCode = " + YSdkUtils.getChannelCode(activity));
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Same login and Channel gate as openLeaderboards. The boolean returned is the adapter's.
	 */
	public boolean openAssignLeaderboards2(final Activity activity, String leaderboardId) {
		YLog.i(TAG, " openAssignLeaderboards call ...");
		if (loginType == null || !getOpsUser().isLogin()) {
			YLog.i(TAG, " 错误, 打开排行榜功能必须要先登录!");
			return false;
		}
		if (loginType == LoginType.Channel) {
			ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance().getChannelAdapter(YSdkUtils.getChannelCode(activity));
			if (adapter != null) {
				AccountAdapterBase accountAdapter = adapter.getAccountAdapter();
				return accountAdapter.openAssignLeaderboards(activity, leaderboardId);
			} else {
				YLog.i(TAG, " 该渠道没有引入, ChannelCode = " + YSdkUtils.getChannelCode(activity));
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Same gate as the other leaderboard calls. score is passed as a long without any range check
	 * here.
	 */
	public boolean updateScore(final Activity activity, String leaderboardId, long score) {
		YLog.i(TAG, " updateScore call ...");
		if (loginType == null || !getOpsUser().isLogin()) {
			YLog.i(TAG, " 错误, 上传积分之前必须要先登录!");
			return false;
		}
		if (loginType == LoginType.Channel) {
			ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance().getChannelAdapter(YSdkUtils.getChannelCode(activity));
			if (adapter != null) {
				AccountAdapterBase accountAdapter = adapter.getAccountAdapter();
				return accountAdapter.updateScore(activity, leaderboardId, score);
			} else {
				YLog.i(TAG, " 该渠道没有引入, ChannelCode = " + YSdkUtils.getChannelCode(activity));
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Asks the channel SDK, not the stored user, so it can differ from getOpsUser().isLogin(). It
	 * is also independent of loginType.
	 */
	public boolean isLoginByChannel(Context context) {
		YLog.i(TAG, " isLoginByChannel call ...");
		ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance().getChannelAdapter(YSdkUtils.getChannelCode(context));
		if (adapter != null) {
			AccountAdapterBase accountAdapter = adapter.getAccountAdapter();
			return accountAdapter.isLoggin(context);
		}
		return false;
	}

	/**
	 * Same gate as the leaderboard calls. steps goes to the adapter unchanged.
	 */
	public boolean achievementsUnlock2(final Activity activity, String achievementId, int steps) {
		YLog.i(TAG, " achievementsUnlock call ...");
		if (loginType == null || !getOpsUser().isLogin()) {
			YLog.i(TAG, " 错误, 解锁成就之前必须要先登录!");
			return false;
		}
		if (loginType == LoginType.Channel) {
			ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance().getChannelAdapter(YSdkUtils.getChannelCode(activity));
			if (adapter != null) {
				AccountAdapterBase accountAdapter = adapter.getAccountAdapter();
				return accountAdapter.achievementsUnlock(activity, achievementId, steps);
			} else {
				YLog.i(TAG, " 该渠道没有引入, ChannelCode = " + YSdkUtils.getChannelCode(activity));
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Same gate as the other achievement calls. The boolean returned is the adapter's.
	 */
	public boolean achievementsOpen2(final Activity activity) {
		YLog.i(TAG, " achievementsOpen call ...");
		if (loginType == null || !getOpsUser().isLogin()) {
			YLog.i(TAG, " 错误, 打开成就页面之前必须要先登录!");
			return false;
		}
		if (loginType == LoginType.Channel) {
			ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance().getChannelAdapter(YSdkUtils.getChannelCode(activity));
			if (adapter != null) {
				AccountAdapterBase accountAdapter = adapter.getAccountAdapter();
				return accountAdapter.achievementsOpen(activity);
			} else {
				YLog.i(TAG, " 该渠道没有引入, ChannelCode = " + YSdkUtils.getChannelCode(activity));
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Returns the adapter's immediate boolean. The steps arrive later in callback, as Success only
	 * for status 1 and Failed otherwise, with msg as the data. callback may be null.
	 */
	public boolean getAchievementSteps(final Activity activity, final Yodo1ResultCallback callback) {
		YLog.i(TAG, " getAchievementSteps call ...");
		if (loginType == null || !getOpsUser().isLogin()) {
			YLog.i(TAG, " 错误, 获取成就进度之前必须要先登录!");
			return false;
		}
		if (loginType == LoginType.Channel) {
			ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance().getChannelAdapter(YSdkUtils.getChannelCode(activity));
			if (adapter != null) {
				AccountAdapterBase accountAdapter = adapter.getAccountAdapter();
				return accountAdapter.getAchievementSteps(activity, new ChannelSDKPayCallback() {
					@Override
					public void onResult(int channelResultCode, int errorCode, String msg) {
						YLog.i(TAG, " getAchievementSteps callback, status = " + channelResultCode + ", errorCode = " + errorCode + ", params = " + msg);
						ResultCode resultCode = ResultCode.Failed;
						if (channelResultCode == 1) {
							resultCode = ResultCode.Success;
						}
						if (callback != null) {
							callback.onResult(resultCode, msg);
						}
					}
				});
			} else {
				YLog.i(TAG, " 该渠道没有引入, ChannelCode = " + YSdkUtils.getChannelCode(activity));
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Unlike the leaderboard and achievement calls, needs no session or loginType. It goes to the
	 * app channel's adapter whenever one exists.
	 */
	public void saveToCloud(Context context, String filename, String data) {
		YLog.i(TAG, " saveToCloud call ...");
		ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance().getChannelAdapter(YSdkUtils.getChannelCode(context));
		if (adapter != null) {
			AccountAdapterBase accountAdapter = adapter.getAccountAdapter();
			accountAdapter.saveToCloud(context, filename, data);
		} else {
			YLog.i(TAG, " 该渠道没有引入, ChannelCode = " + YSdkUtils.getChannelCode(context));
		}
	}

	/**
	 * Status 1 maps to Success and anything else to Failed, with data passed on as received. With
	 * no adapter, only a log line is written.
	 */
	public void loadToCloud2(Context context, String filename, final Yodo1ResultCallback callback) {
		YLog.i(TAG, " loadToCloud call ...");
		ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance().getChannelAdapter(YSdkUtils.getChannelCode(context));
		if (adapter != null) {
			AccountAdapterBase accountAdapter = adapter.getAccountAdapter();
			accountAdapter.loadToCloud(context, filename, new ChannelSDKPayCallback() {
				@Override
				public void onResult(int channelResultCode, int errorCode, String data) {
					YLog.i(TAG, " loadToCloud callback, status = " + channelResultCode + ", errorCode = " + errorCode + ", params = " + data);
					ResultCode resultCode = ResultCode.Failed;
					if (channelResultCode == 1) {
						resultCode = ResultCode.Success;
					}
					if (callback != null) {
						callback.onResult(resultCode, data);
					}
				}
			});
		} else {
			YLog.i(TAG, " 不能从云端获取数据  该渠道没有引入, ChannelCode = " + YSdkUtils.getChannelCode(context));
		}
	}

	/**
	 * Every method here reads and writes this one Yodo1OpsUser instance, which holds the login
	 * state across calls.
	 */
	public Yodo1OpsUser getOpsUser() {
		return Yodo1OpsUser.getInstance();
	}

	/**
	 * A login started from the payment flow; it is never a switch. Channel login is used only if
	 * the pay adapter's needLogin returns true; otherwise device login is used. Results go to
	 * callback and, when set, to accountListener.onLogin.
	 */
	public void loginBeforePay(final Activity activity, final String extra, final Yodo1ResultCallback callback) {
		final String channelCode = YSdkUtils.getChannelCode(activity);
		final ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelCode);
		YLog.i(TAG, "loginBeforePay call channelCode=" + channelCode + ",extra=" + extra);
		final HttpYodo1Listener listener = new HttpYodo1Listener() {
			@Override
			public void onSuccess(int code, String msg, JSONObject response) {
				YLog.i(TAG, " loginBeforePay, onSuccess, code = " + code + ", msg = " + msg);
				boolean handleByAdapter = saveUserInfoForOps(activity, loginType, response);
				if (handleByAdapter) {
					YLog.i(TAG, " 注意, 在保存用户信息时被adapter中断!");
					return;
				}
				if (loginType == LoginType.Channel) {
					if (adapter != null) {
						AccountAdapterBase accountAdapter = adapter.getAccountAdapter();
						boolean handled = accountAdapter.loginCallback(activity, false, extra, code, msg);
						if (handled) {
							YLog.i(TAG, " 注意, 在调用账号回调前被adapter中断!");
							return;
						}
					}
					reportUsercenterLoginTrack(1, code, msg);
				}
				// callback is called without a null check and before accountListener, so it must
				// not be null.
				callback.onResult(ResultCode.Success, msg);
				if (accountListener != null) {
					accountListener.onLogin(loginType, ResultCode.Success, code);
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				YLog.i(TAG, " loginBeforePay, onFailure, resultCode = " + code + ", msg = " + msg);
				getOpsUser().setUser(null);
				callback.onResult(ResultCode.Failed, msg);
				if (accountListener != null) {
					accountListener.onLogin(loginType, ResultCode.Failed, code);
				}
				// Tracked after the listeners and only for Channel. Code 2 is reported as Failed
				// here, not as Cancel as in login.
				if (loginType == LoginType.Channel) {
					reportUsercenterLoginTrack(0, code, msg);
				}
			}
		};
		if (adapter != null) {
			final PayAdapterBase payAdapter = adapter.getPayAdapter();
			boolean hasSupport = hasSupport2();
			// All three conditions must hold; without needLogin, device login is used even when
			// the channel supports login.
			if (hasSupport && payAdapter != null && payAdapter.needLogin(activity)) {
				loginType = LoginType.Channel;
				adapter.getAccountAdapter().login(activity, false, extra, new ChannelSDKLoginCallback() {
					@Override
					public void onLogin(String arg1, String arg2, String arg3) {
						YLog.i(TAG, channelCode + "渠道登陆成功, arg1 = " + arg1 + ", arg2 = " + arg2 + ", arg3 = " + arg3);
						String sdk_mode = YSdkUtils.getSdkMode();
						String channel_version = "1";
						// payAdapter is known to be non-null here from the check above, so the
						// defaults are overridden directly.
						String paySdkMode = payAdapter.getSdkMode(activity);
						if (!TextUtils.isEmpty(paySdkMode)) {
							sdk_mode = paySdkMode;
						}
						String payChannelVersion = payAdapter.getChannelVersion(activity);
						if (!TextUtils.isEmpty(payChannelVersion)) {
							channel_version = payChannelVersion;
						}
						reportChannelLoginTrack(1, 0, null, adapter.getSDKVersion());
						UserCenterApi.getInstance().reportChannelInfo(arg1, arg2, arg3, sdk_mode, channel_version, Yodo1Builder.getInstance().getGameAppkey(), Yodo1Builder.getInstance().getRegionCode(), channelCode, new HttpYodo1Listener() {
							@Override
							public void onSuccess(int code, String msg, JSONObject response) {
								listener.onSuccess(0, msg, response);
							}

							@Override
							public void onFailure(int yodo1ErrorCode, String msg) {
								listener.onFailure(11, msg);
							}
						});
					}

					@Override
					public void onFailed(int code, int subCode, String msg) {
						YLog.i(TAG, channelCode + "渠道登陆失败! errorCode = " + code + ", msg = " + msg);
						if (code == 101) {
							YLog.i(TAG, "101转为设备登录 ... ");
							loginByDevice(activity, listener);
						} else {
							if (code == 1) {
								listener.onFailure(2, msg);
								reportChannelLoginTrack(0, subCode, msg, adapter.getSDKVersion());
							} else {
								listener.onFailure(0, msg);
								reportChannelLoginTrack(2, subCode, msg, adapter.getSDKVersion());
							}
						}
					}
				});
			} else {
				YLog.i(TAG, "该渠道不支持登录，改为设备登录, hasSupport = false, channelCode=" + channelCode);
				loginByDevice(activity, listener);
			}
		} else {
			String error = "登录错误! ChannelCode为" + channelCode + "的相关SDK没有引入！";
			YLog.e(TAG, error);
			listener.onFailure(3, error);
		}
	}

	/**
	 * result 0 records "cancel", 1 records "success" and any other value "fail". For example,
	 * loginByPayChannel passes 2 for a non-cancel failure, giving "fail". The message is added
	 * only when non-empty.
	 */
	public void reportChannelLoginTrack(int result, int yodo1ErrorCode, String msg, String sdkVersion) {
		JSONObject params = new JSONObject();
		try {
			if (result == 0) {
				params.put("channel_login_status", "cancel");
			} else if (result == 1) {
				params.put("channel_login_status", "success");
			} else {
				params.put("channel_login_status", "fail");
			}
			params.put("channel_error_code", yodo1ErrorCode);
			if (!TextUtils.isEmpty(msg)) {
				params.put("channel_error_message", msg);
			}
			params.put("channel_sdk_version", sdkVersion);
			YTrack.track("sdk_login_channel", params);
		} catch (JSONException e) {
			YLog.i(TAG, e);
		}
	}

	/**
	 * The mapping differs from reportChannelLoginTrack: 1 records "success", 0 records "fail" and
	 * any other value "cancel". The callers here pass only 0 or 1.
	 */
	public void reportUsercenterLoginTrack(int result, int yodo1ErrorCode, String msg) {
		JSONObject params = new JSONObject();
		try {
			if (result == 1) {
				params.put("usercenter_login_status", "success");
			} else if (result == 0) {
				params.put("usercenter_login_status", "fail");
			} else {
				params.put("usercenter_login_status", "cancel");
			}
			params.put("usercenter_error_code", yodo1ErrorCode);
			if (!TextUtils.isEmpty(msg)) {
				params.put("usercenter_error_message", msg);
			}
			YTrack.track("sdk_login_usercenter", params);
		} catch (JSONException e) {
			YLog.i(TAG, e);
		}
	}

}
