/*
 * Shows the account login screen. It fills the username and password fields from shared
 * preferences and shows or hides the QQ, WeChat and Sina buttons by config flags. It then sends
 * either a phone-number login or a third-party login. A successful login reports to the host
 * activity through callback(1, msg), and pressing back reports callback(2, ""). Every field and
 * listener is set in initView, and activity is the host field from the base fragment.
 */
package com.drateno.sdk.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.base.Yodo1OpsCallback;
import com.drateno.android.sdk.helper.Yodo1AccountHelper;
import com.drateno.android.sdk.kit.RR;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YPropertiesUtils;
import com.drateno.android.sdk.kit.YSharedPreferences;
import com.drateno.android.sdk.kit.YToastUtils;
import com.drateno.android.sdk.ops.usercenter.Yodo1OpsUserCenter;
import com.drateno.android.sdk.view.UIUtils;

import org.json.JSONObject;

/**
 * 登录界面 的视图
 */
public class Yodo1LoginFragment extends Yodo1Fragment {

    /**
     * login reads these fields again inside the server callback, so the credentials it saves are
     * the text present when the answer arrives, not when the button was tapped.
     */
    private EditText et_username, et_password;
    /**
     * Kept as fields so checkThirdPartyLogin can set their visibility.
     */
    private ImageButton btn_third_qq, btn_third_wechat, btn_third_sina;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_* attributes are not resolved against
        // container.
        View view = inflater.inflate(RR.layout(activity, "drateno_games_layout_login"), null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        et_username = (EditText) view.findViewById(RR.id(activity,
                "drateno_login_et_username"));
        et_password = (EditText) view.findViewById(RR.id(activity,
                "drateno_login_et_password"));

        final Button btn_login = (Button) view.findViewById(RR.id(activity,
                "drateno_account_login_btn"));
        final Button btn_getback = (Button) view.findViewById(RR.id(activity,
                "drateno_account_getback_btn"));

        btn_third_qq = (ImageButton) view.findViewById(RR.id(activity, "drateno_account_btn_third_qq"));
        btn_third_wechat = (ImageButton) view.findViewById(RR.id(activity, "drateno_account_btn_third_wechat"));
        btn_third_sina = (ImageButton) view.findViewById(RR.id(activity, "drateno_account_btn_third_sina"));

        // Must run after the three image buttons are looked up, because it calls setVisibility on
        // them and would otherwise hit null fields.
        checkThirdPartyLogin();

        et_username.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            // Any edit to the username empties the password field, including the edit made by
            // setText when the saved username is restored below.
            public void afterTextChanged(Editable s) {
                if (et_password != null){
                    et_password.setText("");
                }
            }
        });

        //第三方登录事件监听
        btn_third_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByThirdParty("QQ");
            }
        });

        btn_third_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByThirdParty("WECHAT");
            }
        });

        btn_third_sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByThirdParty("SINA");
            }
        });

        //登录事件监听
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        //找回密码事件监听
        btn_getback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands navigation to the host activity with index 2. The register screen's onBack
                // uses index 0 the same way.
                activity.selectView(2);
            }
        });

        // 登录输入框添加保存的旧数据
        String save_username = YSharedPreferences.getString(activity,
                "drateno_account_username");
        // A null or empty stored value leaves the field as it was inflated.
        String save_password = YSharedPreferences.getString(activity,
                "drateno_account_password");

        // The username is restored before the password because setting it fires the watcher above,
        // which would wipe a password restored first.
        if (!TextUtils.isEmpty(save_username)) {
            et_username.setText(save_username);
        }
        if (!TextUtils.isEmpty(save_password)) {
            et_password.setText(save_password);
        }
    }

    //  检查是否开启了三方登录
    private void checkThirdPartyLogin() {

        // A button is shown only when its config value is exactly "true". A missing key, "TRUE" or
        // any other text hides it with GONE, which also frees its layout space.
        String str_used_wechat = YPropertiesUtils.getInstance().getBasicConfigValue("thirdlogin_import_wechat");
        String str_used_qq = YPropertiesUtils.getInstance().getBasicConfigValue("thirdlogin_import_qq");
        String str_used_sina = YPropertiesUtils.getInstance().getBasicConfigValue("thirdlogin_import_sina");

        if("true".equals(str_used_wechat)){
            btn_third_wechat.setVisibility(View.VISIBLE);
        }
        else{
            btn_third_wechat.setVisibility(View.GONE);
        }

        if("true".equals(str_used_sina)){
            btn_third_sina.setVisibility(View.VISIBLE);
        }
        else{
            btn_third_sina.setVisibility(View.GONE);
        }

        if("true".equals(str_used_qq)){
            btn_third_qq.setVisibility(View.VISIBLE);
        }
        else{
            btn_third_qq.setVisibility(View.GONE);
        }

    }

    /**
     * 直接用手机号登录
     */
    private void login() {
        YLog.d("login begin ...");

        // Every missing or empty input ends in the same "not null" toast, whichever nested check
        // fails. For example, username "abc" with an empty password fails isEmpty and shows the
        // toast without sending any request.
        String username = null;
        String password = null;
        if (et_username != null && et_username.getText() != null) {
            username = et_username.getText().toString();
            if (et_password != null && et_password.getText() != null) {
                password = et_password.getText().toString();
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                    // The dialog is hidden at the start of the callback for every result, success
                    // or failure.
                    UIUtils.showLoadingDialog(activity);

                    // The game key, region and channel come from the builder singleton. The
                    // callback gets a ResultCode plus the raw server body as msg.
                    Yodo1OpsUserCenter.getInstance().userCenterGameUserLogin(username, password, Yodo1Builder.getInstance().getGameAppkey(), Yodo1Builder.getInstance().getRegionCode(),Yodo1Builder.getInstance().getChannelCode(), new Yodo1OpsCallback() {
                        @Override
                        public void onResult(final ResultCode resultCode, final String msg) {
                            UIUtils.hideLoadingDialog();
                            YLog.d("login, code = " + resultCode + ", msg = " + msg);
                            if (resultCode == ResultCode.Success) {
                                // Credentials are saved before the body is parsed, so they persist
                                // even when the JSON steps below fail and the host is never
                                // called.
                                YSharedPreferences.put(activity, "drateno_account_username", et_username.getText().toString());
                                YSharedPreferences.put(activity, "drateno_account_password", et_password.getText().toString());

                                activity.showToast(RR.stringTo(activity, "drateno_string_account_msg_login_suc"));
                                try {
                                    JSONObject jsonObj = new JSONObject(msg);
                                    // optInt yields 0 when error_code is absent or not numeric, so
                                    // such a body still reaches the data check.
                                    int errorCode = jsonObj.optInt("error_code");
                                    if (errorCode == 0) {
                                        // data must hold a JSON object. If it is missing or
                                        // malformed, the constructor throws and the catch only
                                        // logs, so the host gets no callback even though the
                                        // success toast was already shown.
                                        JSONObject jsonData = new JSONObject(jsonObj.optString("data"));
                                        String isRealName = jsonData.optString("isRealName");
                                        String isOLRealName = jsonData.optString("isOLRealName");
                                        YLog.d("login  是否完成实名制: " + isRealName);
                                        YLog.d("login  是否完成联网实名制: " + isOLRealName);

                                        // The host receives the whole server body with code 1, not
                                        // just data.
                                        activity.callback(1, msg);
                                    }
                                } catch (Exception e) {
                                    YLog.d("json解析异常 " + e.getMessage() + "   " + e.getCause());
                                }
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject(msg);
                                    // error_code is read as text and parsed. A missing key gives
                                    // "", parseInt throws, and the catch shows the generic failure
                                    // toast. For example, {"error_code":1011} shows the account
                                    // message, and any other number shows the generic one.
                                    String errorCodeText = jsonObject.optString("error_code");
                                    int error_code = Integer.parseInt(errorCodeText);
                                    switch (error_code) {
                                        case 1011:	// 账号不存在
                                            activity.showToast(RR.stringTo(activity, "drateno_string_account_msg_login_failed_account"));
                                            break;
                                        default:
                                            activity.showToast(RR.stringTo(activity, "drateno_string_account_msg_login_failed"));
                                            break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    activity.showToast(RR.stringTo(activity, "drateno_string_account_msg_login_failed"));
                                }
                            }
                        }
                    });
                } else {
                    YToastUtils.showToast(activity, RR.stringTo(activity, "drateno_string_account_msg_notnull"));
                }
            } else {
                YToastUtils.showToast(activity, RR.stringTo(activity, "drateno_string_account_msg_notnull"));
            }
        } else {
            YToastUtils.showToast(activity, RR.stringTo(activity, "drateno_string_account_msg_notnull"));
        }
    }

    /**
     * 三方登录
     */
    private void loginByThirdParty(String strPlatform) {


        // Failed results are only logged: no toast appears and the user stays on this screen.
        Yodo1AccountHelper.getInstance().loginByThirdparty(activity, strPlatform, new Yodo1OpsCallback() {
            @Override
            public void onResult(final ResultCode resultCode, final String msg) {
                YLog.d("login, code = " + resultCode + ", msg = " + msg);
                if (resultCode == ResultCode.Success) {

                    // Unlike the phone login, no credentials are stored here, and the host is told
                    // before the toast is shown.
                    activity.callback(1, msg);

                    activity.showToast(RR.stringTo(activity, "drateno_string_account_msg_login_suc"));

                }
            }
        });


    }

    /**
     * Ignores the parameter and reports through the fragment's own activity field with code 2 and
     * an empty message.
     */
    @Override
    public void onBack(Activity activity) {
        // 回退到首界面
        this.activity.callback(2, "");
    }

}
