/*
 * A password-reset screen for a phone account reads the phone, new password and SMS code fields,
 * shows live check icons and one shared error line, and calls UserCenterApi both to send a code
 * and to reset. Sending a code starts a Timer whose background ticks pass through a main-looper
 * Handler, which counts the send button down from 60 and then re-enables it. A successful reset
 * stores the credentials in YSharedPreferences and asks the host activity for tab 0. The handler
 * is built in onCreateView, so sending a code depends on the view having been created first.
 */
package com.drateno.sdk.ui;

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
import com.drateno.android.sdk.callback.Yodo1OpsCallback;
import com.drateno.android.sdk.kit.RR;
import com.drateno.android.sdk.kit.YAppUtils;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YSdkUtils;
import com.drateno.android.sdk.kit.YSharedPreferences;
import com.drateno.android.sdk.kit.YToastUtils;
import com.drateno.android.sdk.ops.usercenter.UserCenterApi;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class GetBackFragment extends AccountFragment {
	
	// 重置密码 接口输入框
	private EditText usernameEdit, passwordEdit, codeEdit;
	// 按钮
	private Button sendCodeButton;
	private ImageView usernameIcon, passwordIcon;
	private TextView errorText;
	// 定时器
	private Timer timer;
	// 定时器倒计时时间 
	private int countTime;
	// 定时器Handler 
	private Handler handler;
	
	/**
	 * Views are looked up by resource name through RR using the activity field, so setActivity or
	 * onAttach must have run before onCreateView calls this.
	 */
	private void bindViews(View view) {
		// 重置密码 接口输入框
		usernameEdit = (EditText) view.findViewById(RR.id(activity, "drateno_getback_et_username"));
		passwordEdit = (EditText) view.findViewById(RR.id(activity, "drateno_getback_et_password"));
		codeEdit = (EditText) view.findViewById(RR.id(activity, "drateno_account_getback_et_code"));
		// 按钮
		sendCodeButton = (Button) view.findViewById(RR.id(activity, "drateno_account_getback_btn_sendcode"));
		Button submitButton = (Button) view.findViewById(RR.id(activity, "drateno_account_getback_btn_modify"));
		// 输入校验图标
		usernameIcon =  (ImageView) view.findViewById(RR.id(activity, "drateno_getback_check_username_icon"));
		passwordIcon =  (ImageView) view.findViewById(RR.id(activity, "drateno_getback_check_password_icon"));
		// 错误提示语
		errorText = (TextView) view.findViewById(RR.id(activity, "drateno_getback_error_txt"));
		
		sendCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendVerificationCode();
			}
		});
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
		usernameEdit.addTextChangedListener(new TextWatcher() {
			
			private CharSequence lastText = "";
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				lastText = s;
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				usernameIcon.setVisibility(View.VISIBLE);
				// The icon turns to the error state and the phone message shows when the text is
				// under 11 characters or fails YAppUtils.isMobile; for example, "12345" fails on
				// length alone. Both watchers write the same errorText, so the field edited last
				// decides what it shows.
				if (lastText.length() < 11 || !YAppUtils.isMobile(lastText.toString())) {
					usernameIcon.setBackgroundResource(RR.drawable(activity, "drateno_account_check_error"));
					errorText.setText(RR.stringTo(activity, "drateno_string_account_msg_phonenumber"));
				} else {
					usernameIcon.setBackgroundResource(RR.drawable(activity, "drateno_account_check_succ"));
					errorText.setText("");
				}
			}
		});
		
		passwordEdit.addTextChangedListener(new TextWatcher() {
			
			private CharSequence lastText = "";
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				lastText = s;
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				passwordIcon.setVisibility(View.VISIBLE);
				// Valid lengths are 6 to 18 inclusive: 5 characters shows the error, while 18
				// shows the success icon.
				if (lastText.length() < 6 || lastText.length() > 18) {
					passwordIcon.setBackgroundResource(RR.drawable(activity, "drateno_account_check_error"));
					errorText.setText(RR.stringTo(activity, "drateno_string_account_msg_password"));
				} else {
					passwordIcon.setBackgroundResource(RR.drawable(activity, "drateno_account_check_succ"));
					errorText.setText("");
				}
			}
		});		
	}
	
	private void showToast(String msg) {
		YToastUtils.showToast(activity, msg);
	}
	
	/**
	 * Checks run in a fixed order (phone, then code, then password), and the first failure writes
	 * its message and returns, so only one error shows and the request is sent only when all three
	 * pass.
	 */
	private void submit() {
		// 重置密码，接口输入框
		String username = null, password = null, code = null;
		if (null != usernameEdit && null != usernameEdit.getText()) {
			username = usernameEdit.getText().toString();
		}
		if (null != passwordEdit && null != passwordEdit.getText()) {
			password = passwordEdit.getText().toString();
		}
		if (null != codeEdit && null != codeEdit.getText()) {
			code = codeEdit.getText().toString();
		}
		
		if (!YAppUtils.isMobile(username)) {
			errorText.setText(RR.stringTo(activity, "drateno_string_account_msg_phonenumber"));
			return;
		}
		
		if(TextUtils.isEmpty(code)) {
			errorText.setText(RR.stringTo(activity, "drateno_string_account_msg_code"));
			return;
		}
		
		if (null == password || password.length() < 6 || password.length() > 18) {
			errorText.setText(RR.stringTo(activity, "drateno_string_account_msg_password"));
			return;
		}
		
		// On success the callback reads the fields again rather than these locals, so it stores
		// whatever they hold when the result arrives.
		UserCenterApi.getInstance().resetPasswordByPhone(username, password, code, Yodo1Builder.getInstance().getGameAppkey(), Yodo1Builder.getInstance().getRegionCode(), Yodo1Builder.getInstance().getChannelCode(), new Yodo1OpsCallback() {
			@Override
			public void onResult(ResultCode resultCode, String msg) {
				YLog.i("drateno, getBack, updatePwd, resultCode = " + resultCode + ", msg = " + msg);
				if (resultCode == ResultCode.Success) {
					YSharedPreferences.put(activity, "drateno_account_username", usernameEdit.getText().toString());
					YSharedPreferences.put(activity, "drateno_account_password", passwordEdit.getText().toString());
					showToast(RR.stringTo(activity, "drateno_string_account_msg_modify_suc"));
					// In the host's showTab, tab 0 is the login screen.
					activity.showTab(0);
				} else {
					try {
						// optString gives an empty string when error_code is absent, and parseInt
						// then throws. A missing code and a msg that is not JSON therefore both
						// reach the generic failure toast, and only code 1026 gets the code
						// message.
						int code = Integer.parseInt(new JSONObject(msg).optString("error_code"));
						if (code == 1026) {
							showToast(RR.stringTo(activity, "drateno_string_account_msg_code"));
						} else {
							showToast(RR.stringTo(activity, "drateno_string_account_msg_modify_failed"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						showToast(RR.stringTo(activity, "drateno_string_account_msg_modify_failed"));
					}
					
				}
			}
		});
		
	}
	
	private void sendVerificationCode() {
		String username = null;
		if (null != usernameEdit && null != usernameEdit.getText()) {
			username = usernameEdit.getText().toString();
		}
		
		// An invalid number shows a toast and clears the field, and neither the timer nor the
		// request starts.
		if (!YAppUtils.isMobile(username)) {
			YToastUtils.showToast(activity, RR.stringTo(activity, "drateno_string_account_msg_phonenumber"));
			usernameEdit.setText("");
			return;
		}
		
		// The button stays disabled until the countdown ends, which keeps a second Timer from
		// starting while one is running.
		sendCodeButton.setEnabled(false);
		
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		};
		countTime = 60;
		// The first tick fires at once and then one fires every second. With countTime at 60, the
		// ticks from 0 s to 59 s show 60 down to 1, and the tick at 60 s finds 0 and resets the
		// button.
		timer.schedule(task, 0, 1 * 1000);
		
		// The result is only logged, so the countdown runs whether or not the code request
		// succeeds.
		UserCenterApi.getInstance().requestSmsCode(username, Yodo1Builder.getInstance().getGameAppkey(), Yodo1Builder.getInstance().getRegionCode(), YSdkUtils.getChannelCode(activity),
				"2", "+86", new Yodo1OpsCallback() {
			@Override
			public void onResult(ResultCode resultCode, String msg) {
				YLog.i("drateno getback, verificationCode, msg = " + msg);
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(RR.layout(activity, "drateno_games_layout_getback"), null);
		bindViews(view);
		
		final String getBackCode = RR.stringTo(activity, "drateno_string_account_sendcode_s");
		
		handler = new Handler(getActivity().getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if (countTime <= 0) {
						sendCodeButton.setText(RR.stringTo(activity, "drateno_string_account_sendcode_again_txt"));
						sendCodeButton.setEnabled(true);
						timer.cancel();
					} else {
						// Post-decrement shows the current value and then lowers it: at 60 the
						// label shows 60 and countTime becomes 59.
						sendCodeButton.setText(RR.stringTo(activity, "drateno_string_account_sendcode_again_txt") + "("+ countTime-- + getBackCode + ")");
					}
				}
			}
		};
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops any further ticks from being posted to the handler once the
		// fragment is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		handler = null;
	}
	
	/**
	 * The host's onBackPressed calls this method, so a back press does nothing while this fragment
	 * is shown.
	 */
	@Override
	public void attachActivity(Activity activity) {
	}
}
