/*
 * Runs the password-reset screen: the user enters a phone number, requests a verification code,
 * then submits the code with a new password. requestCode validates the number, disables the send
 * button and starts a Timer whose ticks post messages to a main-thread Handler that counts down on
 * the button, while the code request goes to the user center. requestModify checks the inputs in
 * order and sends the password update; a success stores the credentials and returns the activity
 * to the login screen. The timer and handler are shared between these paths and released in
 * onDestroy.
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
import com.drateno.android.sdk.kit.YSdkUtils;
import com.drateno.android.sdk.kit.YSharedPreferences;
import com.drateno.android.sdk.kit.YToastUtils;
import com.drateno.android.sdk.ops.usercenter.Yodo1OpsUserCenter;
import com.drateno.sdk.adapter.callback.Yodo1ResultCallback;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class Yodo1GetBackFragment extends Yodo1Fragment
{
    private Timer sendTimer;
    private Button btn_sendcode;
    private Button btn_regist;
    private EditText et_username;
    private EditText et_password;
    private EditText et_code;

    /**
     * Seconds left in the resend countdown; set to 60 by requestCode and lowered by the handler on
     * each tick.
     */
    private int time;
    private Handler sendHandler;
    private ImageView iv_check_username;
    private ImageView iv_check_password;
    private TextView tv_error_title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // activity must already be set here, by setActivity or onAttach, because every resource
        // lookup goes through it.
        View view = inflater.inflate(RR.layout(activity, "drateno_games_layout_getback"), null);
        initView(view);
        // Unit suffix appended after the seconds count on the button.
        final String s = RR.stringTo(activity,"drateno_string_account_sendcode_s");
        // Timer tasks run on the timer's own thread, so ticks are sent to this main-looper
        // handler, which updates the button text on the main thread.
        sendHandler = new Handler(getActivity().getMainLooper()){
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == 1)
                {
                    // With time starting at 60 and the first tick at once, ticks show 60 down to
                    // 1, and the tick after the one showing 1 finds 0, re-enables the button and
                    // stops the timer, about 60 seconds after the request.
                    if(time<=0){
                        btn_sendcode.setText(RR.stringTo(activity, "drateno_string_account_sendcode_again_txt"));
                        btn_sendcode.setEnabled(true);
                        sendTimer.cancel();
                    }else{
                        // Post-decrement shows the current value and then lowers it for the next
                        // tick.
                        btn_sendcode.setText(RR.stringTo(activity, "drateno_string_account_sendcode_again_txt")+"("+(time--)+s+")");
                    }
                }
            }
        };
        return view;
    }

    private void initView(View view){
        et_username = (EditText)view.findViewById(RR.id(activity, "drateno_getback_et_username"));
        et_password = (EditText)view.findViewById(RR.id(activity, "drateno_getback_et_password"));
        et_code = (EditText)view.findViewById(RR.id(activity, "drateno_account_getback_et_code"));
        btn_sendcode = (Button)view.findViewById(RR.id(activity, "drateno_account_getback_btn_sendcode"));
        btn_regist = (Button)view.findViewById(RR.id(activity, "drateno_account_getback_btn_modify"));
        iv_check_username = (ImageView)view.findViewById(RR.id(activity, "drateno_getback_check_username_icon"));
        iv_check_password = (ImageView)view.findViewById(RR.id(activity, "drateno_getback_check_password_icon"));
        tv_error_title = (TextView)view.findViewById(RR.id(activity, "drateno_getback_error_txt"));
        
        btn_sendcode.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                requestCode();
            }
        });
        
        btn_regist.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                requestModify();
            }
        });

        // Live checks as the number is typed: fewer than 11 characters is an error without calling
        // isMobile; otherwise isMobile picks the success or error icon. Both watchers write to the
        // same error line, so the field edited last decides its text.
        et_username.addTextChangedListener(new TextWatcher() {
            private CharSequence temp = "";
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // The check below reads this sequence, not the Editable passed to
                // afterTextChanged.
                temp = charSequence;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                iv_check_username.setVisibility(View.VISIBLE);
                if(temp.length()<11){
                    iv_check_username.setBackgroundResource(RR.drawable(activity, "drateno_account_check_error"));
                    tv_error_title.setText(RR.stringTo(activity, "drateno_string_account_msg_phonenumber"));
                }else{
                    boolean isMobile = YAppUtils.isMobile(temp.toString());
                    if (isMobile) {
                        iv_check_username.setBackgroundResource(RR.drawable(activity, "drateno_account_check_succ"));
                        tv_error_title.setText("");
                    } else {
                        iv_check_username.setBackgroundResource(RR.drawable(activity, "drateno_account_check_error"));
                        tv_error_title.setText(RR.stringTo(activity, "drateno_string_account_msg_phonenumber"));
                    }
                }
            }
        });
        
        et_password.addTextChangedListener(new TextWatcher() {
            private CharSequence temp = "";
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                temp = charSequence;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                iv_check_password.setVisibility(View.VISIBLE);
                // Accepted length is 6 to 18 characters inclusive, the same range requestModify
                // enforces.
                if(temp.length()>=6&&temp.length()<=18){
                    iv_check_password.setBackgroundResource(RR.drawable(activity, "drateno_account_check_succ"));
                    tv_error_title.setText("");
                }else{
                    iv_check_password.setBackgroundResource(RR.drawable(activity, "drateno_account_check_error"));
                    tv_error_title.setText(RR.stringTo(activity, "drateno_string_account_msg_password"));
                }
            }
        });
    }
    
    /**
     * Fields are read as null when a view or its text is missing. Checks run phone, then code,
     * then password, and the first failure puts its message on the error line and stops, so only
     * one message shows at a time.
     */
    private void requestModify(){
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

            boolean isMobile = YAppUtils.isMobile(username);
            if(!isMobile){
                tv_error_title.setText(RR.stringTo(activity,"drateno_string_account_msg_phonenumber"));
                return;
            }
            if (TextUtils.isEmpty(code)) {
                tv_error_title.setText(RR.stringTo(activity,"drateno_string_account_msg_code"));
                return;
            }

            // Example: a 5-character or a 19-character password stops here with the password
            // message.
            if(password==null||password.length()<6||password.length()>18){
                tv_error_title.setText(RR.stringTo(activity,"drateno_string_account_msg_password"));
                return;
            }

            // The key, region and channel come from Yodo1Builder here, while requestCode takes the
            // channel from YSdkUtils.
            Yodo1OpsUserCenter.getInstance().userCenterUpdatePwd(username, password, code, Yodo1Builder.getInstance().getGameAppkey(), Yodo1Builder.getInstance().getRegionCode(), Yodo1Builder.getInstance().getChannelCode(), new Yodo1OpsCallback() {
                @Override
                public void onResult(Yodo1OpsCallback.ResultCode code, String msg) {
                    YLog.d("drateno, getBack, updatePwd, resultCode = " + code + ", msg = " + msg);
                    Yodo1ResultCallback.ResultCode resultCode = Yodo1ResultCallback.ResultCode.Failed;

                    if (code == Yodo1OpsCallback.ResultCode.Success) {
                        // Saved values are reread from the fields when the result arrives rather
                        // than taken from the validated locals.
                        YSharedPreferences.put(activity, Yodo1AccountActivity.KEY_USERNAME, et_username.getText().toString());
                        YSharedPreferences.put(activity, Yodo1AccountActivity.KEY_PASSWORD, et_password.getText().toString());
                        showToast(RR.stringTo(activity, "drateno_string_account_msg_modify_suc"));
                        // Returns to the login screen, which builds a new login fragment and
                        // replaces this one.
                        activity.selectView(0);
                    } else {
                        // The failure message is read as JSON with an error_code string; 1026
                        // selects the verification-code message, any other number the generic
                        // failure. A message that is not JSON, or a missing or non-numeric
                        // error_code, makes the constructor or parseInt throw and lands in the
                        // catch with the same generic toast.
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            String errorCodeText = jsonObject.optString("error_code");
                            int error_code = Integer.parseInt(errorCodeText);
                            switch (error_code) {
                                case 1026:
                                    showToast(RR.stringTo(activity, "drateno_string_account_msg_code"));
                                    break;
                                default:
                                    showToast(RR.stringTo(activity, "drateno_string_account_msg_modify_failed"));
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(RR.stringTo(activity, "drateno_string_account_msg_modify_failed"));
                        }
                    }
                }
            });
    }
    
    private void showToast(String msg){
        YToastUtils.showToast(activity, msg);
    }
    
    private void requestCode(){
        String phoneNumber = null;
        if(et_username!=null&&et_username.getText()!=null){
            phoneNumber = et_username.getText().toString();
        }
        
        // An invalid number shows a toast and clears the field before anything else, so no
        // countdown starts and no request is sent.
        if(!YAppUtils.isMobile(phoneNumber)){
            YToastUtils.showToast(activity, RR.stringTo(activity, "drateno_string_account_msg_phonenumber"));
            et_username.setText("");
            return;
        }
        // The button stays disabled until the countdown reaches 0; the countdown runs whatever the
        // server replies, since the callback below only logs.
        btn_sendcode.setEnabled(false);
        sendTimer = new Timer();
        TimerTask task = new TimerTask()
        {

            @Override
            public void run()
            {
                Message message = new Message();
                message.what = 1;
                sendHandler.sendMessage(message);
            }
        };

        time = 60;
        // No initial delay, then one tick per second.
        sendTimer.schedule(task, 0, 1000);
        Yodo1OpsUserCenter.getInstance().userCenterGetVerificationCode(phoneNumber, Yodo1Builder.getInstance().getGameAppkey(), Yodo1Builder.getInstance().getRegionCode(), YSdkUtils.getChannelCode(activity), "2", "+86", new Yodo1OpsCallback() {
            @Override
            public void onResult(Yodo1OpsCallback.ResultCode code, String msg) {
                YLog.d("drateno getback, verificationCode, msg = " + msg);
            }
        });
    }

    @Override
    public void onBack(Activity activity) {

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancelling the timer stops further ticks once the view is gone; the handler is dropped
        // as well.
        if(sendTimer!=null){
            sendTimer.cancel();
            sendTimer=null;
        }
        sendHandler = null;
    }
}
