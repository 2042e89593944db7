/*
 * Shows the account login panel: it builds a consent line with three clickable policy links,
 * restores the last saved username, password and consent flag, and sends a username/password login
 * when the login button is pressed. initViews wires every widget once from onCreateView, and
 * login() reads the two inputs and the consent box that initViews stored in fields. A successful
 * request saves the entered credentials and the consent flag to shared preferences, which is what
 * initViews reads back the next time the panel is built. The host is closed with result 1 only
 * when the response's error_code is 0, and the recover button only asks the host to show tab 2.
 */
package com.drateno.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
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
import android.widget.TextView;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.kit.RR;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YSharedPreferences;
import com.drateno.android.sdk.kit.YToastUtils;
import com.drateno.android.sdk.net.HttpYodo1Listener;
import com.drateno.android.sdk.open.Yodo1GameUtils;
import com.drateno.android.sdk.ops.usercenter.UserCenterApi;
import com.drateno.android.sdk.utils.PolicyUrlUtils;
import com.drateno.android.sdk.view.UIUtils;

import org.json.JSONObject;

/**
 * 登录面板
 */
public class LoginFragment extends AccountFragment {

    private final String logTag = "[Yodo1LoginFragment]";

    /**
     * Set once by initViews; login() and the username watcher read them, so they are null until
     * onCreateView has run.
     */
    private EditText usernameInput;
    private EditText passwordInput;
    private CheckBox privacyCheck;

    /**
     * Requires the inflated layout to contain every id looked up here, because the buttons, text
     * view and check box are used without null checks.
     */
    private void initViews(View view) {
        usernameInput = view.findViewById(RR.id(activity, "drateno_login_et_username"));
        passwordInput = view.findViewById(RR.id(activity, "drateno_login_et_password"));
        privacyCheck = view.findViewById(RR.id(activity, "drateno_login_privacy_check"));
        Button loginBtn = view.findViewById(RR.id(activity, "drateno_account_login_btn"));
        Button getBackBtn = view.findViewById(RR.id(activity, "drateno_account_getback_btn"));
        TextView privacyTxt = view.findViewById(RR.id(activity, "drateno_login_privacy"));
        // Each span ends one character short of its text so the trailing separator stays plain:
        // "《隐私政策》、" has 7 characters, the span ends at index 6, so indexes 0 to 5 are the link and
        // the "、" is not.
        SpannableString clickStr = new SpannableString(Html.fromHtml("《隐私政策》、"));
        clickStr.setSpan(new ClickableSpan() {
            public void onClick(View widget) {
                Yodo1GameUtils.openWebPage(PolicyUrlUtils.getPrivacyUrl(activity),"{}");
            }
        }, 0, clickStr.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Same trimming: 11 characters, the link covers the first 10, and the trailing "和" stays
        // plain.
        SpannableString clickStr2 = new SpannableString(Html.fromHtml("《儿童隐私保护指引》和"));
        clickStr2.setSpan(new ClickableSpan() {
            public void onClick(View widget) {
                Yodo1GameUtils.openWebPage(PolicyUrlUtils.getChildPrivacyUrl(activity),"{}");
            }
        }, 0, clickStr2.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The last title has no trailing separator, so its span covers the whole string.
        SpannableString clickStr3 = new SpannableString(Html.fromHtml("《用户协议》"));
        clickStr3.setSpan(new ClickableSpan() {
            public void onClick(View widget) {
                Yodo1GameUtils.openWebPage(PolicyUrlUtils.getUserTermsUrl(activity),"{}");
            }
        }, 0, clickStr3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append("我已详细阅读并同意").append(clickStr).append(clickStr2).append(clickStr3);
        privacyTxt.setText(text);
        // Without LinkMovementMethod the TextView would not dispatch taps to the ClickableSpans.
        privacyTxt.setMovementMethod(LinkMovementMethod.getInstance());
        usernameInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Any edit to the username wipes the password, so a restored or typed password never
            // stays paired with a different account name.
            public void afterTextChanged(Editable s) {
                if (passwordInput != null)
                    passwordInput.setText("");
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        getBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showTab(2);
            }
        });

        // 显示上次登录账号 密码
        String lastUsername = YSharedPreferences.getString(activity, "drateno_account_username");
        String lastPassword = YSharedPreferences.getString(activity, "drateno_account_password");
        boolean isPrivacySuc = YSharedPreferences.getBoolean(activity, "drateno_account_privacy");
        // The username is restored first because setting it fires the watcher above and clears the
        // password; restoring the password afterwards is what keeps it.
        if (!TextUtils.isEmpty(lastUsername)) {
            usernameInput.setText(lastUsername);
        }
        if (!TextUtils.isEmpty(lastPassword)) {
            passwordInput.setText(lastPassword);
        }
        // In this file the consent flag is only ever written as true, by a successful login.
        privacyCheck.setChecked(isPrivacySuc);
    }

    /**
     * Validates in order username, password and consent, stopping at the first failure with a
     * toast; only then does it show the loading indicator and start the request.
     */
    private void login() {
        YLog.i(logTag, "login begin ...");
        String username = null;
        String password = null;
        if (usernameInput != null && usernameInput.getText() != null)
            username = usernameInput.getText().toString();
        if (TextUtils.isEmpty(username)) {
            YToastUtils.showToast(activity, RR.stringTo(activity, "drateno_string_account_msg_notnull"));
            return;
        }
        if (passwordInput != null && passwordInput.getText() != null)
            password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(password)) {
            YToastUtils.showToast(activity, RR.stringTo(activity, "drateno_string_account_msg_notnull"));
            return;
        }
        if (!privacyCheck.isChecked()) {
            YToastUtils.showToast(activity, RR.stringTo(activity, "drateno_string_account_msg_privacy"));
            return;
        }
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            UIUtils.showLoading(activity);
            // App key, region and channel are read from the builder singleton at call time, not
            // cached by this panel.
            UserCenterApi.getInstance().requestAccountLogin(username, password,
                    Yodo1Builder.getInstance().getGameAppkey(), Yodo1Builder.getInstance().getRegionCode(),
                    Yodo1Builder.getInstance().getChannelCode(), new HttpYodo1Listener() {
                @Override
                public void onSuccess(int code, String msg, JSONObject jsonObject) {
                    // The loading indicator is hidden first in both callbacks so it never stays up
                    // once the request has ended.
                    UIUtils.hideLoading(activity);
                    YLog.i(logTag, "login onSuccess, code:" + code + " msg:" + msg);
                    // Saves the current field contents rather than the values validated at submit,
                    // so edits made while the request was pending are what get stored.
                    YSharedPreferences.put(activity, "drateno_account_username", usernameInput.getText().toString());
                    YSharedPreferences.put(activity, "drateno_account_password", passwordInput.getText().toString());
                    YSharedPreferences.put(activity, "drateno_account_privacy", true);
                    YToastUtils.showToast(activity, RR.stringTo(activity, "drateno_string_account_msg_login_suc"));
                        try{
                            // optInt returns 0 when error_code is missing, so a response without
                            // the key is treated as success; any other code leaves the panel open
                            // after the success toast.
                            int result= jsonObject.optInt("error_code");
                            if (result == 0) {
                                // data is itself a JSON string; if it is absent optString gives an
                                // empty string, the JSONObject constructor throws, and the catch
                                // below logs it without closing the host.
                                JSONObject jsonObject1 = new JSONObject(jsonObject.optString("data"));
                                String isRealName =  jsonObject1.optString("isRealName");
                                String isOLRealName =  jsonObject1.optString("isOLRealName");
                                YLog.i(logTag, "login是否完成实名制: " + isRealName + " login" +
                                        "  是否完成联网实名制: " + isOLRealName);
                                // Result 1 carries the whole response, not only data, back to the
                                // host.
                                activity.finishWithResult(1, jsonObject.toString());
                            }
                        }catch (Exception e){
                            YLog.i(logTag,e);
                        }
                }

                @Override
                public void onFailure(int code, String msg) {
                    UIUtils.hideLoading(activity);
                    YLog.i(logTag, "login onFailure, code:" + code + " msg:" + msg);
                    try {
                        String strError;
                        // Code 1011 selects the account-specific failure message; every other code
                        // gets the generic one.
                        if(code == 1011){
                            strError=RR.stringTo(activity, "drateno_string_account_msg_login_failed_account");
                        }else{
                            strError=RR.stringTo(activity, "drateno_string_account_msg_login_failed");
                        }
                        YToastUtils.showToast(activity, strError);
                    } catch (Exception e) {
                        // If building the message throws, the generic failure text is still shown,
                        // so the user always gets feedback.
                        YLog.i(logTag, "login onFailure", e);
                        YToastUtils.showToast(activity, RR.stringTo(activity, "drateno_string_account_msg_login_failed"));
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters from XML are not resolved
        // against the container.
        View view = inflater.inflate(RR.layout(activity, "drateno_games_layout_login"), null);
        initViews(view);
        return view;
    }

    @Override
    public void attachActivity(Activity activity) {
        // Closes the host with result 2 and an empty payload through the inherited activity field;
        // the passed activity is not read.
        this.activity.finishWithResult(2, "");
    }

}
