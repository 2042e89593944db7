/*
 * Reacts to activity results for the Drateno channel. Every lifecycle hook except onActivityResult
 * is left empty, and isMusicEnabled defers to the base class. onActivityResult reads the static
 * login callback stored by AccountAdapterDrateno.login, turns the login screen's result code and
 * its "msg" extra into one onLogin or onFailed call, and then clears that callback. Results for
 * the pay request code are only logged.
 */
package com.drateno.sdk.channel;

import android.app.Activity;

import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.view.UIUtils;
import com.drateno.sdk.adapter.function.BasicAdapterBase;

public class BasicAdapterDrateno extends BasicAdapterBase {

    @Override
    public void onApplicationAttach(android.app.Application application, android.content.Context base)
    {
    }

    @Override
    public void onApplicationCreate(android.app.Application application)
    {
    }

    @Override
    public void onApplicationLowMemory(android.app.Application application) {
    }

    @Override
    public void onApplicationTrimMemory(android.app.Application application, int i)
    {
    }

    @Override
    public void onApplicationConfigurationChanged(android.app.Application application, android.content.res.Configuration configuration)
    {
    }

    @Override
    public void onActivityCreate(android.app.Activity activity)
    {
    }

    @Override
    public void onActivityStart(android.app.Activity activity)
    {
    }

    @Override
    public void onActivityResume(android.app.Activity activity)
    {
    }

    @Override
    public void onActivityPause(android.app.Activity activity)
    {
    }

    public void onActivityRestart(android.app.Activity activity)
    {
    }

    @Override
    public void onActivityStop(android.app.Activity activity)
    {
    }

    @Override
    public void onActivityDestroy(android.app.Activity activity)
    {
    }

    /**
     * Routes results from the screens started by AccountAdapterDrateno (60708) and PayAdapterDrateno
     * (60709). Only the login result reaches a callback.
     */
    @Override
    public void onActivityResult(android.app.Activity activity, int requestCode, int resultCode, android.content.Intent data)
    {
        // Runs for every incoming result, before the request code is checked.
        UIUtils.a(activity, null);

        if (requestCode == 60708) {
            // If either the callback or the returned Intent is null, no callback is invoked, but
            // the callback is still cleared below; a login screen that finishes without setting a
            // result Intent therefore leaves the caller without any notification.
            if (AccountAdapterDrateno.loginCallback != null && data != null) {
                String msg = data.getStringExtra("msg");
                YLog.i("ChannelAdapterYodo1", "onActivityResult login msg:" + msg + " resultCode:" + resultCode);
                // Only result code 1 counts as success, with msg passed as the first onLogin
                // argument and the other two empty. Code 2 gives onFailed(1, 0, msg). Any other
                // code, including Activity.RESULT_OK (-1) and RESULT_CANCELED (0), gives
                // onFailed(0, 0, msg).
                switch (resultCode) {
                    case 1:
                        AccountAdapterDrateno.loginCallback.onLogin(msg, "", "");
                        break;
                    case 2:
                        AccountAdapterDrateno.loginCallback.onFailed(1, 0, msg);
                        break;
                    default:
                        AccountAdapterDrateno.loginCallback.onFailed(0, 0, msg);
                        break;
                }
            }
            // Clearing here means a later 60708 result that arrives without a fresh login call
            // reaches no callback.
            AccountAdapterDrateno.loginCallback = null;
        } else if (requestCode == 60709 && data != null) {
            String msg = data.getStringExtra("msg");
            // The pay result is only logged; no pay callback is reached from here.
            YLog.i("ChannelAdapterYodo1", "onActivityResult Pay msg:" + msg + " resultCode:" + resultCode);
        }
    }

    @Override
    public void onActivityNewIntent(android.app.Activity activity, android.content.Intent intent)
    {
    }

    @Override
    public void onActivityRequestPermissionsResult(android.app.Activity activity, int requestCode, String[] permissions, int[] grantResults)
    {
    }

    @Override
    public void onActivityBackPressed(Activity activity) {
    }

    @Override
    public boolean isMusicEnabled(Activity context)
    {
        return super.isMusicEnabled(context);
    }
}
