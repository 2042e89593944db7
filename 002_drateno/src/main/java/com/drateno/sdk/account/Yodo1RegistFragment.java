/*
 * Shows the phone-number registration screen. Live checks mark the phone and password fields, the
 * send-code button requests a code and starts a countdown, and the register button validates all
 * three inputs and submits them. A Timer thread only posts what == 1 messages to a main-looper
 * Handler, which owns the button text and the shared time counter. A successful registration
 * stores the credentials, moves the host to view 0 and reports registCallback(1, msg). onDestroy
 * stops the timer and drops pending messages.
 */
package com.drateno.sdk.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.base.Yodo1OpsCallback;
import com.drateno.android.sdk.kit.RR;
import com.drateno.android.sdk.kit.YAppUtils;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YSharedPreferences;
import com.drateno.android.sdk.kit.YToastUtils;
import com.drateno.android.sdk.ops.usercenter.Yodo1OpsUserCenter;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class Yodo1RegistFragment extends Yodo1Fragment {

	private EditText et_username, et_password, et_code;
	private Button btn_sendcode, btn_regist;
	private ImageView iv_check_username, iv_check_password;
	private TextView tv_error_title;
	
	// 倒计时
	private int time;
	/**
	 * A new Timer is created on each accepted send-code tap. It is cancelled by the handler when
	 * time reaches 0, or in onDestroy.
	 */
	private Timer sendTimer;
	private Handler sendHandler;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(RR.layout(activity, "drateno_games_layout_regist"), null);
		initView(view);
		
		final String sendCodeSuffix = RR.stringTo(activity, "drateno_string_account_sendcode_s");
		// Bound to the main looper so the Timer thread never touches views itself. While time is
		// above 0, each tick shows the value and then decrements it, and at 0 it restores the
		// button. Example: with time = 60, the first tick fires at once and shows 60. The 61st
		// tick, about 60 s later, finds 0 and re-enables the button.
		sendHandler = new Handler(activity.getMainLooper()){
			
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if (time <= 0) {
						btn_sendcode.setText(RR.stringTo(activity,"drateno_string_account_sendcode_again_txt"));
						btn_sendcode.setEnabled(true);
						// Stops further ticks; the next accepted tap builds a new Timer.
						sendTimer.cancel();
					} else {
						btn_sendcode.setText(RR.stringTo(activity,"drateno_string_account_sendcode_again_txt") + "(" + time-- + sendCodeSuffix + ")");
					}
				}
			}
		};
		return view;
	};

	private void initView(View view) {
		et_username = (EditText) view.findViewById(RR.id(activity,"drateno_regist_et_username"));
		et_password = (EditText) view.findViewById(RR.id(activity,"drateno_regist_et_password"));
		et_code = (EditText) view.findViewById(RR.id(activity,"drateno_account_regist_et_code"));
		
		btn_sendcode = (Button) view.findViewById(RR.id(activity,"drateno_account_regist_btn_sendcode"));
		btn_regist = (Button) view.findViewById(RR.id(activity,"drateno_account_regist_btn_reg"));
		
		iv_check_username = (ImageView) view.findViewById(RR.id(activity,"drateno_regist_check_username_icon"));
		iv_check_password = (ImageView) view.findViewById(RR.id(activity,"drateno_regist_check_password_icon"));
		tv_error_title = (TextView) view.findViewById(RR.id(activity,"drateno_regist_error_txt"));
		
		btn_sendcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestCode();
			}
		});
		btn_regist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestRegist();
			}
		});
		
		et_username.addTextChangedListener(new TextWatcher() {
			// Holds the sequence passed to beforeTextChanged, and afterTextChanged judges the
			// field by it rather than by its own argument.
			private CharSequence temp = "";
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				iv_check_username.setVisibility(View.VISIBLE);
				// Fewer than 11 characters is flagged without calling isMobile. The username and
				// password watchers share tv_error_title, so the field edited last decides the
				// message.
				if (temp.length() < 11) {		// 小于11位
					iv_check_username.setBackgroundResource(RR.drawable(activity, "drateno_account_check_error"));
					tv_error_title.setText(RR.stringTo(activity,"drateno_string_account_msg_phonenumber"));
				} else {
					boolean isMobile = YAppUtils.isMobile(temp.toString());
					if (isMobile) {
						iv_check_username.setBackgroundResource(RR.drawable(activity, "drateno_account_check_succ"));
						tv_error_title.setText("");
					} else {
						iv_check_username.setBackgroundResource(RR.drawable(activity, "drateno_account_check_error"));
						tv_error_title.setText(RR.stringTo(activity,"drateno_string_account_msg_phonenumber"));
					}
				}
			}
		});
		
		et_password.addTextChangedListener(new TextWatcher() {
			private CharSequence temp = "";
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				iv_check_password.setVisibility(View.VISIBLE);
				// Accepts 6 to 18 characters inclusive: lengths 5 and 19 show the error, while 6
				// and 18 pass. requestRegist applies the same range on submit.
				if (temp.length() < 6 || temp.length() > 18) {
					iv_check_password.setBackgroundResource(RR.drawable(activity, "drateno_account_check_error"));
					tv_error_title.setText(RR.stringTo(activity,"drateno_string_account_msg_password"));
				} else {
					iv_check_password.setBackgroundResource(RR.drawable(activity, "drateno_account_check_succ"));
					tv_error_title.setText("");
				}
			}
		});
	}
	
	/**
	 * Only the phone number is checked here; password and code are not needed to ask for a code.
	 */
	private void requestCode() {
		
		String phoneNumber = null;
		if (et_username != null && et_username.getText() != null) {
			phoneNumber = et_username.getText().toString();
		}
		boolean isMobile = YAppUtils.isMobile(phoneNumber);
		if (!isMobile) {
			tv_error_title.setText(RR.stringTo(activity,"drateno_string_account_msg_phonenumber"));
			return;
		}
		
		// The button is locked and the countdown started before the request is sent, and the
		// result is only logged, so a failed request still locks the button for the full
		// countdown.
		btn_sendcode.setEnabled(false);         
		sendTimer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				if (sendHandler != null) {
					Message message = Message.obtain(sendHandler, 1);
					sendHandler.sendMessage(message);
				}
			}
		};
		// Set before scheduling so the first tick, which runs with no delay, sees 60.
		time = 60;
		sendTimer.schedule(task, 0, 1000);
		
		// Sends the phone number with the game key, region, channel, the literal "1" and the "+86"
		// calling code.
		Yodo1OpsUserCenter.getInstance().userCenterGetVerificationCode(phoneNumber, Yodo1Builder.getInstance().getGameAppkey(), Yodo1Builder.getInstance().getRegionCode(),Yodo1Builder.getInstance().getChannelCode(), "1", "+86", new Yodo1OpsCallback() {
			@Override
			public void onResult(final ResultCode resultCode, final String msg) {
				YLog.d("regist, resultCode = " + resultCode + ", msg = " + msg);
			}
		});
	}
	//标识此时注册状态
	private boolean isRegisting = false;
	/**
	 * isRegisting makes repeated taps while a request is pending do nothing. The flag is cleared
	 * only inside the server callback.
	 */
	private void requestRegist() {
		//正在注册中
		if(isRegisting){
			return;
		}
		String username = null, password = null, code = null;
		if (et_username != null && et_username.getText() != null) {
			username = et_username.getText().toString();
		}
		if (et_password != null && et_password.getText() != null) {
			password = et_password.getText().toString();
		}
		if (et_code != null && et_code.getText() != null) {
			code = et_code.getText().toString();
		}
		
		// Checks run in the order phone, code, password. Only the first failure's message is
		// shown, and no request is made until all three pass.
		boolean isMobile = YAppUtils.isMobile(username);
		if (!isMobile) {
			tv_error_title.setText(RR.stringTo(activity,"drateno_string_account_msg_phonenumber"));
			return;
		}
		if (TextUtils.isEmpty(code)) {
			tv_error_title.setText(RR.stringTo(activity,"drateno_string_account_msg_code"));
			return;
		}
		if (password == null || password.length() < 6 || password.length() > 18) {
			tv_error_title.setText(RR.stringTo(activity,"drateno_string_account_msg_password"));
			return;
		}
		isRegisting = true;
		if(btn_regist != null){
			btn_regist.setEnabled(false);
			btn_regist.setText(RR.stringTo(activity,"drateno_string_account_regist_loading_txt"));
		}
		Yodo1OpsUserCenter.getInstance().userCenterGameUserRegisterForPhonenumber(username, password, code, Yodo1Builder.getInstance().getGameAppkey(), Yodo1Builder.getInstance().getRegionCode(),Yodo1Builder.getInstance().getChannelCode(), new Yodo1OpsCallback() {
			@Override
			public void onResult(final ResultCode resultCode, final String msg) {
				YLog.d("regist, resultCode = " + resultCode + ", msg = " + msg);
				isRegisting = false;
				if (btn_regist != null) {
					btn_regist.setEnabled(true);
					btn_regist.setText(RR.stringTo(activity,"drateno_string_account_regist_txt"));
				}
				
				if (resultCode == ResultCode.Success) {
					// Saves the field text under the same keys the login screen reads at start-up,
					// so its form is filled with the new account.
					YSharedPreferences.put(activity, "drateno_account_username", et_username.getText().toString());
					YSharedPreferences.put(activity, "drateno_account_password", et_password.getText().toString());
					
					showToast(RR.stringTo(activity,"drateno_string_account_msg_reg_suc"));
					
					try {
						// A Success result with a nonzero error_code only shows the success toast
						// and stays here. If data is not valid JSON, the parse-error toast appears
						// and the host is neither switched nor told.
						JSONObject jsonObj = new JSONObject(msg);
				        int errorCode = jsonObj.optInt("error_code");
				        if(errorCode == 0){
				            // 校验 data 字段是否为合法 JSON
				            new JSONObject(jsonObj.optString("data"));
				            
				            //切回登陆界面
							activity.selectView(0);
							// selectView(0) runs first, so the host is already on view 0 when it
							// receives code 1 and the full body.
							activity.registCallback(1, msg);
				        }
					} catch (JSONException e) {
						showToast("数据解析异常，请重试");
						YLog.d("json解析异常 " + e.getMessage() + "   " + e.getCause());
					}
				} else {
					try {
						JSONObject jsonObject = new JSONObject(msg);
						// Codes 1021 and 1026 get their own messages. Any other code, a missing
						// error_code or an unparsable body ends in the generic failure toast.
						String errorCodeText = jsonObject.optString("error_code");
						int error_code = Integer.parseInt(errorCodeText);
						switch (error_code) {
						case 1021:			// 账号已经存在
							showToast(RR.stringTo(activity,"drateno_string_account_msg_reg_failed_repeat"));
							break;
						case 1026:	// 验证码错误
							showToast(RR.stringTo(activity,"drateno_string_account_msg_code"));
							break;
						default:
							showToast(RR.stringTo(activity,"drateno_string_account_msg_reg_failed"));
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						showToast(RR.stringTo(activity,"drateno_string_account_msg_reg_failed"));
					}
				}
			}
		});
	}
	
	private void showToast(final String msg) {
	    YToastUtils.showToast(activity, msg);
	}
	
	@Override
	public void onBack(Activity context) {
		// Builds a fresh login fragment and attaches the host before changeFragment, then selects
		// view 0. The context parameter is unused.
		Yodo1LoginFragment f = new Yodo1LoginFragment();
    	f.setActivity(activity);
        activity.changeFragment(f, true);
        activity.selectView(0);
	}
	
	@Override
	public void onDestroy() {
		// Nulling sendHandler makes any later TimerTask run skip sending, and
		// removeCallbacksAndMessages drops ticks already queued, so no view update follows
		// destruction.
		super.onDestroy();
		if (sendTimer != null) {
			sendTimer.cancel();
			sendTimer = null;
		}
		sendHandler.removeCallbacksAndMessages(null);
		sendHandler = null;
	}

}
