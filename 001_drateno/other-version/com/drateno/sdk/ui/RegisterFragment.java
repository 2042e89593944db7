/*
 * Shows the phone-number registration panel: two watchers give live feedback on the phone number
 * and password, a send-code button requests an SMS code and starts a 60-second resend countdown,
 * and a register button submits phone, password and code. The countdown spans two threads: a Timer
 * task posts message 1 every second to a main-looper Handler created in onCreateView, which
 * updates the button label, decrements countdown and cancels the timer at zero. The registering
 * flag and the disabled register button keep one registration in flight at a time. On success the
 * credentials are saved under the keys the login panel restores, and onDestroy stops the timer and
 * drops the handler.
 */
package com.drateno.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.callback.Yodo1OpsCallback;
import com.drateno.android.sdk.helper.Yodo1AccountHelper;
import com.drateno.android.sdk.kit.RR;
import com.drateno.android.sdk.kit.YAppUtils;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YSharedPreferences;
import com.drateno.android.sdk.kit.YToastUtils;
import com.drateno.android.sdk.open.Yodo1GameUtils;
import com.drateno.android.sdk.ops.usercenter.UserCenterApi;
import com.drateno.android.sdk.utils.PolicyUrlUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册面板
 */
public class RegisterFragment extends AccountFragment {

    private final String logTag = "[Yodo1LoginFragment]";

    private EditText usernameInput;
    private EditText passwordInput;
    private EditText codeInput;
    private Button sendCodeButton;
    private Button registerButton;
    /**
     * True from the moment a registration request is sent until its callback runs; register()
     * returns at once while it is set.
     */
    private boolean registering = false;

    private ImageView usernameIcon;
    private ImageView passwordIcon;
    /**
     * Shared by both watchers and register(), so the most recent check overwrites any earlier
     * message, including a success clearing the other field's error.
     */
    private TextView errorText;

    private CheckBox privacyCheck;
    /**
     * Replaced on each accepted send-code click; cancelled either by the handler when countdown
     * reaches zero or by onDestroy.
     */
    private Timer timer;
    /**
     * Seconds left before resending is allowed; set to 60 in sendVerificationCode and decremented
     * only by the handler on the main thread.
     */
    private int countdown;
    /**
     * Set to null in onDestroy; the timer task reads it once per tick so it can skip posting after
     * that.
     */
    private Handler handler;

    private void initViews(View view) {
        usernameInput = view.findViewById(RR.id(activity, "drateno_regist_et_username"));
        passwordInput = view.findViewById(RR.id(activity, "drateno_regist_et_password"));
        codeInput = view.findViewById(RR.id(activity, "drateno_account_regist_et_code"));
        sendCodeButton = view.findViewById(RR.id(activity, "drateno_account_regist_btn_sendcode"));
        registerButton = view.findViewById(RR.id(activity, "drateno_account_regist_btn_reg"));
        usernameIcon = view.findViewById(RR.id(activity, "drateno_regist_check_username_icon"));
        passwordIcon = view.findViewById(RR.id(activity, "drateno_regist_check_password_icon"));
        errorText = view.findViewById(RR.id(activity, "drateno_regist_error_txt"));
        // The consent box and text use the same resource ids as the login panel, so both layouts
        // must define them.
        privacyCheck = view.findViewById(RR.id(activity, "drateno_login_privacy_check"));
        TextView privacyTxt = view.findViewById(RR.id(activity, "drateno_login_privacy"));
        // As on the login panel, each span stops one character short so the trailing "、" or "和" is
        // not part of the link, while the last title is linked in full.
        SpannableString clickStr = new SpannableString(Html.fromHtml("《隐私政策》、"));
        clickStr.setSpan(new ClickableSpan() {
            public void onClick(View widget) {
                Yodo1GameUtils.openWebPage(PolicyUrlUtils.getPrivacyUrl(activity),"{}");
            }
        }, 0, clickStr.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString clickStr2 = new SpannableString(Html.fromHtml("《儿童隐私保护指引》和"));
        clickStr2.setSpan(new ClickableSpan() {
            public void onClick(View widget) {
                Yodo1GameUtils.openWebPage(PolicyUrlUtils.getChildPrivacyUrl(activity),"{}");
            }
        }, 0, clickStr2.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString clickStr3 = new SpannableString(Html.fromHtml("《用户协议》"));
        clickStr3.setSpan(new ClickableSpan() {
            public void onClick(View widget) {
                Yodo1GameUtils.openWebPage(PolicyUrlUtils.getUserTermsUrl(activity),"{}");
            }
        }, 0, clickStr3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append("我已详细阅读并同意").append(clickStr).append(clickStr2).append(clickStr3);
        privacyTxt.setText(text);
        // Needed so taps on the spans reach their onClick handlers.
        privacyTxt.setMovementMethod(LinkMovementMethod.getInstance());

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendVerificationCode();
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });
        usernameInput.addTextChangedListener(new TextWatcher() {
            // Holds the sequence passed to beforeTextChanged; its length and content are what
            // afterTextChanged checks.
            private CharSequence temp = "";

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                temp = charSequence;
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            // The icon is made visible on the first edit and then toggled: at least 11 characters
            // that isMobile accepts show the success icon and clear errorText, anything else shows
            // the error icon and the phone-number message.
            public void afterTextChanged(Editable editable) {
                usernameIcon.setVisibility(View.VISIBLE);
                if (temp.length() >= 11 && YAppUtils.isMobile(temp.toString())) {
                    usernameIcon.setBackgroundResource(RR.drawable(activity, "drateno_account_check_succ"));
                    errorText.setText("");
                } else {
                    usernameIcon.setBackgroundResource(RR.drawable(activity, "drateno_account_check_error"));
                    errorText.setText(RR.stringTo(activity, "drateno_string_account_msg_phonenumber"));
                }

            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {

            private CharSequence temp = "";

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                temp = charSequence;
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            // Accepts lengths from 6 to 18 inclusive, the same bounds register() enforces: 5
            // characters fails, 6 and 18 pass, 19 fails.
            public void afterTextChanged(Editable editable) {
                passwordIcon.setVisibility(View.VISIBLE);
                if (temp.length() >= 6 && temp.length() <= 18) {
                    passwordIcon.setBackgroundResource(RR.drawable(activity, "drateno_account_check_succ"));
                    errorText.setText("");
                } else {
                    passwordIcon.setBackgroundResource(RR.drawable(activity, "drateno_account_check_error"));
                    errorText.setText(RR.stringTo(activity, "drateno_string_account_msg_password"));
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(RR.layout(activity, "drateno_games_layout_regist"), null);
        initViews(view);
        // Unit suffix placed after the remaining seconds in the countdown label.
        final String appendStr = RR.stringTo(activity, "drateno_string_account_sendcode_s");
        // Bound to the main looper because messages come from the Timer thread while this handler
        // changes views.
        handler = new Handler(activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                if (what == 1) {
                    // Trace: countdown starts at 60 and the first tick runs at once showing 60;
                    // the post-decrement lowers it each second, so the 61st tick, about 60 seconds
                    // later, sees 0, restores the label, re-enables the button and cancels the
                    // timer.
                    if (countdown <= 0) {
                        sendCodeButton.setText(RR.stringTo(activity, "drateno_string_account_sendcode_again_txt"));
                        sendCodeButton.setEnabled(true);
                        timer.cancel();
                    } else {
                        sendCodeButton.setText(RR.stringTo(activity, "drateno_string_account_sendcode_again_txt") + "(" + (countdown--) + "" + appendStr + ")");
                    }
                }
            }
        };
        return view;
    }

    /**
     * Validates phone, code, password length and consent in that order, writing the first failure
     * to errorText (a consent failure is toasted instead), then locks the button and sends the
     * request.
     */
    private void register() {
        if (registering) {
            return;
        }
        String username = null;
        String password = null;
        String code = null;
        if (usernameInput != null && usernameInput.getText() != null)
            username = usernameInput.getText().toString();
        if (passwordInput != null && passwordInput.getText() != null)
            password = passwordInput.getText().toString();
        if (codeInput != null && codeInput.getText() != null)
            code = codeInput.getText().toString();
        if (!YAppUtils.isMobile(username)) {
            errorText.setText(RR.stringTo(activity, "drateno_string_account_msg_phonenumber"));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            errorText.setText(RR.stringTo(activity, "drateno_string_account_msg_code"));
            return;
        }
        if (password == null || password.length() < 6 || password.length() > 18) {
            errorText.setText(RR.stringTo(activity, "drateno_string_account_msg_password"));
            return;
        }

        if (!privacyCheck.isChecked()) {
            YToastUtils.showToast(activity, RR.stringTo(activity, "drateno_string_account_msg_privacy"));
            return;
        }

        // Set before the request so a second tap during the network call is ignored; the callback
        // resets it first, whatever the result.
        registering = true;
        if (registerButton != null) {
            registerButton.setEnabled(false);
            registerButton.setText(RR.stringTo(activity, "drateno_string_account_regist_loading_txt"));
        }

        // The callback reports a ResultCode plus msg, and msg is parsed as a JSON string in both
        // branches.
        UserCenterApi.getInstance().registerByPhone(username, password, code, Yodo1Builder.getInstance().getGameAppkey(),
                Yodo1Builder.getInstance().getRegionCode(), Yodo1Builder.getInstance().getChannelCode(), new Yodo1OpsCallback() {
                    @Override
                    public void onResult(Yodo1OpsCallback.ResultCode resultCode, String msg) {
                        YLog.i(logTag, "register, resultCode = " + resultCode + ", msg = " + msg);
                        registering = false;
                        if (registerButton != null) {
                            registerButton.setEnabled(true);
                            registerButton.setText(RR.stringTo(activity, "drateno_string_account_regist_txt"));
                        }
                        if (resultCode == Yodo1OpsCallback.ResultCode.Success) {
                            // Reads the fields again, so the saved values are the current field
                            // contents; LoginFragment restores these keys the next time it builds
                            // its views.
                            YSharedPreferences.put(activity, "drateno_account_username", usernameInput.getText().toString());
                            YSharedPreferences.put(activity, "drateno_account_password", passwordInput.getText().toString());
                            // Only the on-screen consent box is ticked; unlike a successful login,
                            // the consent preference is not written here.
                            privacyCheck.setChecked(true);
                            YToastUtils.showToast(activity, RR.stringTo(activity, "drateno_string_account_msg_reg_suc"));
                            try {
                                // optInt yields 0 when error_code is absent, so a Success result
                                // without the key still switches tabs and notifies the helper.
                                int code = new JSONObject(msg).optInt("error_code");
                                switch (code) {
                                    case 0:
                                        // Switches the host to tab 0, the tab attachActivity also
                                        // shows alongside a LoginFragment, then reports 1 and the
                                        // raw response to the account helper.
                                        activity.showTab(0);
                                        Yodo1AccountHelper.getInstance().callbackForYodo1RegisterView(1, msg);
                                        break;
                                    default:
                                        break;
                                }
                            } catch (JSONException e) {
                                YToastUtils.showToast(activity, "数据解析异常，请重试");
                                YLog.i(logTag, e);
                            }
                        } else {
                            try {
                                // parseInt runs on optString, so a missing error_code gives an
                                // empty string, parseInt throws, and the catch falls back to the
                                // generic failure toast.
                                int code = Integer.parseInt(new JSONObject(msg).optString("error_code"));
                                String strError;
                                switch (code) {
                                    // 1021 maps to the repeat-registration message and 1026 to the
                                    // verification-code message; any other code gets the generic
                                    // one.
                                    case 1021:
                                        strError = RR.stringTo(activity, "drateno_string_account_msg_reg_failed_repeat");
                                        break;
                                    case 1026:
                                        strError = RR.stringTo(activity, "drateno_string_account_msg_code");
                                        break;
                                    default:
                                        strError = RR.stringTo(activity, "drateno_string_account_msg_reg_failed");
                                        break;
                                }
                                YToastUtils.showToast(activity, strError);

                            } catch (Exception e) {
                                YLog.i(logTag, e);
                                YToastUtils.showToast(activity, RR.stringTo(activity, "drateno_string_account_msg_reg_failed"));
                            }
                        }
                    }
                });

    }

    /**
     * Validates the phone number and consent like register() but not code or password, then
     * disables the button and starts the countdown before the SMS request is sent.
     */
    private void sendVerificationCode() {
        String username = null;
        if (usernameInput != null && usernameInput.getText() != null)
            username = usernameInput.getText().toString();
        if (!YAppUtils.isMobile(username)) {
            errorText.setText(RR.stringTo(activity, "drateno_string_account_msg_phonenumber"));
            return;
        }

        if (!privacyCheck.isChecked()) {
            YToastUtils.showToast(activity, RR.stringTo(activity, "drateno_string_account_msg_privacy"));
            return;
        }

        // Keeping the button disabled until the handler re-enables it at zero stops a second Timer
        // from being started while one is running.
        sendCodeButton.setEnabled(false);
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Read once: onDestroy may clear the field on the main thread meanwhile.
                Handler h = handler;
                if (h != null) {
                    Message msg = Message.obtain(h, 1);
                    h.sendMessage(msg);
                }

            }
        };
        // Set before scheduling so the first tick, which runs with no delay, already sees 60.
        countdown = 60;
        // Ticks every 1000 ms starting immediately; each tick only posts message 1, and every
        // state change happens in the handler.
        timer.schedule(timerTask, 0, 1000);

        // The countdown runs whatever this request returns; its callback only logs the result code
        // and message.
        UserCenterApi.getInstance().requestSmsCode(username, Yodo1Builder.getInstance().getGameAppkey(),
                Yodo1Builder.getInstance().getRegionCode(), Yodo1Builder.getInstance().getChannelCode(), "1", "+86", new Yodo1OpsCallback() {
                    @Override
                    public void onResult(Yodo1OpsCallback.ResultCode resultCode, String msg) {
                        YLog.i(logTag, "userCenterGetVerificationCode, resultCode = " + resultCode + ", msg = " + msg);
                    }
                });
    }

    @Override
    public void attachActivity(Activity activity) {
        // Replaces this panel with a fresh LoginFragment bound to the same host activity and shows
        // tab 0; the activity parameter is not read.
        LoginFragment loginFragment = new LoginFragment();
        loginFragment.attachActivity(this.activity);
        this.activity.switchFragment(loginFragment, true);
        this.activity.showTab(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks, and clearing queued messages then nulling handler means
        // a tick already running finds no handler to post to; handler is created only in
        // onCreateView, so this relies on the view having been created.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }
}
