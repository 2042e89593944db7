/*
 * Leaves each application and activity lifecycle hook empty except onActivityResult. That method
 * closes the soft keyboard and then, for request code 2020 only, turns the returned result code
 * and the Intent's "msg" extra into one call on the login callback held in the static field
 * AccountAdapterDrateno.yodo1loginCallback, clearing that field afterward. isMusicEnabled just
 * returns the base class answer.
 */
package com.drateno.sdk.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.drateno.android.sdk.view.UIUtils;
import com.drateno.sdk.account.AccountAdapterDrateno;
import com.drateno.sdk.adapter.function.BasicAdapterBase;

public class BasicAdapterDrateno extends BasicAdapterBase {

	@Override
	public void onApplicationAttach(Application application, Context base) {
	}

	@Override
	public void onApplicationCreate(Application application) {
	}

	@Override
	public void onApplicationLowMemory(Application application) {
	}

	@Override
	public void onApplicationTrimMemory(Application application, int level) {
	}

	@Override
	public void onApplicationConfigurationChanged(Application application,
			Configuration newConfig) {
	}

	@Override
	public void onActivityCreate(Activity activity) {
	}

	@Override
	public void onActivityStart(Activity activity) {
	}

	@Override
	public void onActivityResume(Activity activity) {
	}

	@Override
	public void onActivityPause(Activity activity) {
	}

	public void onActivityRestart(Activity activity) {
	}
	
	@Override
	public void onActivityStop(Activity activity) {
	}

	@Override
	public void onActivityDestroy(Activity activity) {
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		// The keyboard is hidden for every result, before the request code is checked, so results
		// meant for other screens also close it.
		UIUtils.HideSoftInput(activity, null);
		// 登录界面返回结果
		if (requestCode != 2020) {
			return;
		}
		if(AccountAdapterDrateno.yodo1loginCallback == null) {
			AccountAdapterDrateno.yodo1loginCallback = null;
			return;
		}
		// With no Intent there is no message to pass, so the stored callback is dropped without
		// being called.
		if(data == null){
			AccountAdapterDrateno.yodo1loginCallback = null;
			return;
		}
		String msg = data.getStringExtra("msg");
		// The mapping is 1 to onLogin(msg, "", ""), 2 to onFailed(1, msg), and anything else to
		// onFailed(0, msg); for example, result code 0 reaches the default branch as onFailed(0,
		// msg).
		switch (resultCode) {
		case 1:
			AccountAdapterDrateno.yodo1loginCallback.onLogin(msg, "", "");
			break;
		case 2:
			AccountAdapterDrateno.yodo1loginCallback.onFailed(1,msg);
			break;
		default:
			AccountAdapterDrateno.yodo1loginCallback.onFailed(0, msg);
			break;		
		}
		// Clearing the field means a second 2020 result returns at the null check, so each stored
		// callback is called at most once.
		AccountAdapterDrateno.yodo1loginCallback = null;
	}

	@Override
	public void onActivityNewIntent(Activity activity, Intent intent) {
	}

	@Override
	public void onActivityRequestPermissionsResult(Activity activity,
			int requestCode, String[] permissions, int[] grantResults) {
	}

	@Override
	public void onActivityBackPressed(Activity activity) {
	}
	
	@Override
	public boolean isMusicEnabled(Activity activity) {
		return super.isMusicEnabled(activity);
	}
	
}
