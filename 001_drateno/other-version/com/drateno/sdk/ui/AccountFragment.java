/*
 * Base for the account screen's fragments: whichever attach callback runs, it keeps a typed
 * reference to the hosting Yodo1AccountActivity. That reference can also be set before attaching,
 * and it is dropped on destroy.
 */
package com.drateno.sdk.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

public class AccountFragment extends Fragment {
	
	public Yodo1AccountActivity activity;
	
	/**
	 * Older platform levels call only this Activity overload, so both overloads set the same
	 * field.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof Yodo1AccountActivity) {
			this.activity = (Yodo1AccountActivity) activity;
		}
	}
	
	@Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 绑定Activity
        if (context instanceof Yodo1AccountActivity) {
            this.activity = (Yodo1AccountActivity) context;
        }
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		activity = null;
	}
	
	public void setActivity(Yodo1AccountActivity activity) {
		this.activity = activity;
	}
	
	public void attachActivity(Activity activity) {
		throw null;
	}
}
