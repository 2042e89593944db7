/*
 * Hosts the account screens in one activity. The tab buttons and the back button call selectView,
 * which sets tab visibility and button styling and swaps in a login, register or get-back fragment
 * through changeFragment. Fragments call back into the activity to switch screens, show toasts, or
 * end it through callback, which sets the activity result and finishes. The fragment manager sits
 * in a static field set in onCreate, and selectFragment tracks the fragment that receives back
 * presses.
 */
package com.drateno.sdk.account;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drateno.android.sdk.helper.Yodo1AccountHelper;
import com.drateno.android.sdk.kit.RR;
import com.drateno.android.sdk.kit.YToastUtils;

public class Yodo1AccountActivity extends Activity
{
    /**
     * Result codes passed to setResult in callback; CODE_FAILED is 0, the same value as
     * Activity.RESULT_CANCELED, which the system also reports when the activity ends without a
     * result.
     */
    public static final int CODE_SUCCESS = 1;
    public static final int CODE_CANCEL = 2;
    public static final int CODE_FAILED = 0;

    /**
     * Preference keys under which the get-back fragment stores the phone number and password after
     * a successful change.
     */
    public static final String KEY_USERNAME = "drateno_account_username";
    public static final String KEY_PASSWORD = "drateno_account_password";
    public static final String KEY_VERIFIED_NUM = "drateno_account_nameverified_num";

    public static FragmentManager fm;
    private LinearLayout layout_tab_1;
    private RelativeLayout layout_tab_2;
    private RelativeLayout layout_tab_3;
    private RelativeLayout layout_tab_4;
    private Button btn_login, btn_regist;
    private Yodo1Fragment selectFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(RR.layout(this, "drateno_games_layout_account"));
        fm = getFragmentManager();
        initView();
        Intent intent = getIntent();
        // Orientation comes from the launching adapter; a missing extra means portrait, and any
        // other value, undefined included, locks landscape.
        int orientation = intent.getIntExtra("orientation", Configuration.ORIENTATION_PORTRAIT);

        if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Login is shown first; this must follow initView because selectView restyles the bar
        // buttons.
        selectView(0);
    }

    private void initView()
    {
        layout_tab_1 = (LinearLayout) findViewById(RR.id(this, "drateno_tab_1"));
        layout_tab_2 = (RelativeLayout) findViewById(RR.id(this, "drateno_tab_2"));
        layout_tab_3 = (RelativeLayout) findViewById(RR.id(this, "drateno_tab_3"));
        layout_tab_4 = (RelativeLayout) findViewById(RR.id(this, "drateno_tab_4"));

        ImageButton btn_back = (ImageButton) findViewById(RR.id(this, "drateno_account_btn_back"));
        btn_login = (Button) findViewById(RR.id(this, "drateno_account_bar_login"));
        btn_regist = (Button) findViewById(RR.id(this, "drateno_account_bar_regist"));
        ImageButton btn_modify_back = (ImageButton) findViewById(RR.id(this, "drateno_account_btn_modify_back"));

        btn_login.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                selectView(0);
            }
        });

        btn_regist.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                selectView(1);
            }
        });

        btn_modify_back.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                selectView(0);
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                callback(CODE_CANCEL, "");
            }
        });
    }

    /**
     * Code 1 shows the register fragment, 2 the get-back fragment, and any other value, 0
     * included, the login fragment. Login and register keep tab 1 visible and swap the active look
     * between the two bar buttons; get-back shows tab 2 instead and leaves the buttons as they
     * were. Tabs 3 and 4 are hidden in every branch.
     */
    public void selectView(int code){
        if(code==1){
            layout_tab_1.setVisibility(View.VISIBLE);
            layout_tab_2.setVisibility(View.GONE);
            layout_tab_3.setVisibility(View.GONE);
            layout_tab_4.setVisibility(View.GONE);
            
            btn_login.setBackgroundResource(RR.drawable(Yodo1AccountActivity.this, "drateno_account_bar_login"));
            btn_login.setTextColor(RR.colorTo(Yodo1AccountActivity.this, "drateno_gary"));
            btn_regist.setBackgroundResource(RR.drawable(Yodo1AccountActivity.this, "drateno_account_bar_regist_enable"));
            btn_regist.setTextColor(Color.WHITE);
            
            // A new fragment is built on every switch, and setActivity hands it the activity
            // before it is attached.
            Yodo1RegistFragment f = new Yodo1RegistFragment();
            f.setActivity(this);
            changeFragment(f, true);
        }else if(code==2){
            layout_tab_1.setVisibility(View.GONE);
            layout_tab_2.setVisibility(View.VISIBLE);
            layout_tab_3.setVisibility(View.GONE);
            layout_tab_4.setVisibility(View.GONE);

            Yodo1GetBackFragment f = new Yodo1GetBackFragment();
            f.setActivity(this);
            changeFragment(f, true);
        }else{
            layout_tab_1.setVisibility(View.VISIBLE);
            layout_tab_2.setVisibility(View.GONE);
            layout_tab_3.setVisibility(View.GONE);
            layout_tab_4.setVisibility(View.GONE);
            
            btn_login.setBackgroundResource(RR.drawable(Yodo1AccountActivity.this, "drateno_account_bar_login_enable"));
            btn_login.setTextColor(Color.WHITE);
            btn_regist.setBackgroundResource(RR.drawable(Yodo1AccountActivity.this, "drateno_account_bar_regist"));
            btn_regist.setTextColor(RR.colorTo(Yodo1AccountActivity.this, "drateno_gary"));

            Yodo1LoginFragment f = new Yodo1LoginFragment();
            f.setActivity(this);
            changeFragment(f, true);
        }
    }

    /**
     * Replaces whatever fills the container, so one account fragment shows at a time. Only when
     * init is false does the change go on the back stack; every call in this class passes true.
     */
    public void changeFragment(Yodo1Fragment f, boolean init){
        selectFragment = f;
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(RR.id(this, "drateno_account_layout"), f);
        if(!init){
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    /**
     * Reuses the launching intent with the message under "msg", so the caller receives code as the
     * result code together with that text, then the screen closes.
     */
    public void callback(int code, String msg){
        Intent intent = getIntent();
        intent.putExtra("msg", msg);
        setResult(code, intent);
        finish();
    }

    /**
     * Passes a register outcome to the helper singleton without closing the activity.
     */
    public void registCallback(int code, String msg){
        Yodo1AccountHelper.getInstance().callbackForYodo1RegistView(code, msg);
    }

    public void showToast(String msg){
        YToastUtils.showToast(Yodo1AccountActivity.this, msg);
    }

    /**
     * Back goes to the current fragment's onBack, which does nothing in the base class and in the
     * get-back fragment, instead of closing the activity.
     */
    @Override
    public void onBackPressed() {
        if (selectFragment != null) {
            selectFragment.onBack(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true reports the back key-down as handled, so Activity's default handling for
        // it is skipped; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
