/*
 * One container holds the login, register and password-reset fragments, and showTab switches
 * between them while also setting the visible header panel and the tab-bar button styles. onCreate
 * must run first: it sets the static fragmentManager that switchFragment uses, binds the views
 * that showTab touches, fixes the orientation from project config and opens tab 0. Back presses go
 * to the current fragment's attachActivity, and results return to the caller through
 * finishWithResult.
 */
package com.drateno.sdk.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drateno.android.sdk.kit.RR;
import com.drateno.android.sdk.kit.YPropertiesUtils;

public class Yodo1AccountActivity extends Activity {
	
	/**
	 * This static field is assigned in onCreate, and switchFragment depends on it being set.
	 */
	public static FragmentManager fragmentManager;
	
	private LinearLayout firstTab;

	private RelativeLayout secondTab, thirdTab, fourthTab;
	
	private Button loginButton, registButton;
	
	/**
	 * Every switchFragment call sets this field, and onBackPressed passes back presses to it.
	 */
	private AccountFragment currentFragment;
	
	private void initViews() {
		firstTab = (LinearLayout) findViewById(RR.id(this, "drateno_tab_1"));
		secondTab = (RelativeLayout) findViewById(RR.id(this, "drateno_tab_2"));
		thirdTab = (RelativeLayout) findViewById(RR.id(this, "drateno_tab_3"));
		fourthTab = (RelativeLayout) findViewById(RR.id(this, "drateno_tab_4"));
		
		ImageButton backBtn = (ImageButton) findViewById(RR.id(this, "drateno_account_btn_back"));
		loginButton = (Button) findViewById(RR.id(this, "drateno_account_bar_login"));
		registButton = (Button) findViewById(RR.id(this, "drateno_account_bar_regist"));
		
		ImageButton getBackPasswordBtn =(ImageButton) findViewById(RR.id(this, "drateno_account_btn_modify_back"));
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showTab(0);
			}
		});
		registButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showTab(1);
			}
		});
		getBackPasswordBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showTab(0);
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finishWithResult(2, "");
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(RR.layout(this, "drateno_games_layout_account"));
		fragmentManager = getFragmentManager();
		initViews();
		
		// 获取并设置主游戏横竖屏方向
		getIntent().getIntExtra("orientation",
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Only the exact value "landscape" gives landscape; any other value, or none, gives
		// portrait.
		if ("landscape".equals(YPropertiesUtils.getInstance()
				.getBasicConfigValue("thisProjectOrient"))) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		showTab(0);
	}
	
	/**
	 * Index 1 opens RegisterFragment with the register button highlighted, index 2 opens
	 * GetBackFragment with only the second panel visible, and any other value, such as 0 or 5,
	 * opens LoginFragment. Each call builds a new fragment and gives it this activity before the
	 * transaction, so the fragment has it before its view is made.
	 */
	public void showTab(int index) {
		if (index == 1) {
			firstTab.setVisibility(View.VISIBLE);
			secondTab.setVisibility(View.GONE);
			thirdTab.setVisibility(View.GONE);
			fourthTab.setVisibility(View.GONE);
			loginButton.setBackgroundResource(RR.drawable(Yodo1AccountActivity.this, "drateno_account_bar_login"));
			loginButton.setTextColor(RR.colorTo(Yodo1AccountActivity.this, "drateno_gary"));
			registButton.setBackgroundResource(RR.drawable(Yodo1AccountActivity.this, "drateno_account_bar_regist_enable"));
			registButton.setTextColor(Color.WHITE);
			AccountFragment fragment = new RegisterFragment();
			fragment.setActivity(this);
        	switchFragment(fragment, true);
		} else if (index == 2) {
			firstTab.setVisibility(View.GONE);
			secondTab.setVisibility(View.VISIBLE);
			thirdTab.setVisibility(View.GONE);
			fourthTab.setVisibility(View.GONE);
			AccountFragment fragment = new GetBackFragment();
			fragment.setActivity(this);
        	switchFragment(fragment, true);
		} else {
			firstTab.setVisibility(View.VISIBLE);
			secondTab.setVisibility(View.GONE);
			thirdTab.setVisibility(View.GONE);
			fourthTab.setVisibility(View.GONE);
			loginButton.setBackgroundResource(RR.drawable(Yodo1AccountActivity.this, "drateno_account_bar_login_enable"));
			loginButton.setTextColor(Color.WHITE);
			registButton.setBackgroundResource(RR.drawable(Yodo1AccountActivity.this, "drateno_account_bar_regist"));
			registButton.setTextColor(RR.colorTo(Yodo1AccountActivity.this, "drateno_gary"));
			
			AccountFragment fragment = new LoginFragment();
			fragment.setActivity(this);
        	switchFragment(fragment, true);
		}
	}
	
	/**
	 * A true flag skips addToBackStack, and every showTab call passes true, so replaced fragments
	 * never stay on the back stack.
	 */
	public void switchFragment(AccountFragment fragment, boolean doNotAddToBackStack) {
		currentFragment = fragment;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(RR.id(this, "drateno_account_layout"), fragment);
        if (!doNotAddToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
	
	/**
	 * The launching intent is reused as result data, with the message under "msg"; the back button
	 * sends result code 2 with an empty message.
	 */
	public void finishWithResult(int result, String msg) {
		Intent intent = getIntent();
		intent.putExtra("msg", msg);
		setResult(result, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// After onCreate's showTab(0), currentFragment is always set, so default back handling
		// runs only before that call.
		if (null != currentFragment) {
			currentFragment.attachActivity((Activity) this);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for the back key without calling super consumes the key here; other keys
		// get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
