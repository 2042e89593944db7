/*
 * Base for the account fragments: it keeps a reference to the hosting Yodo1AccountActivity, given
 * through setActivity before attach or taken in either onAttach overload when the host is that
 * activity, and clears it in onDestroy.
 */
package com.drateno.sdk.account;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

public class Yodo1Fragment extends Fragment {
    public Yodo1AccountActivity activity;

    public void setActivity(Yodo1AccountActivity activity){
        this.activity = activity;
    }

    /**
     * Default back handling does nothing; subclasses override it.
     */
    public void onBack(Activity activity){

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Yodo1AccountActivity) {
            activity = (Yodo1AccountActivity) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Yodo1AccountActivity) {
            this.activity = (Yodo1AccountActivity) activity;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity = null;
    }
}
