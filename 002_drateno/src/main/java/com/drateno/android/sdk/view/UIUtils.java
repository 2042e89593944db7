/*
 * Small UI helpers for the SDK: an exit confirmation passed on to a Handler, one shared
 * transparent loading dialog, layout lookup by resource name, and hiding the soft keyboard. The
 * loading dialog lives in one static field, so showLoadingDialog and hideLoadingDialog act on the
 * same instance across activities. A second show while one dialog is visible is ignored until that
 * dialog is hidden.
 */
package com.drateno.android.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.drateno.android.sdk.kit.YLog;
import com.drateno.sdk.adapter.callback.ChannelSDKCallback;

public class UIUtils {
    private static final String TAG = "UIUtils";
    private static final String LAYOUT_LOADING = "drateno_games_loading";
    /**
     * Holds the loading dialog that is currently shown, or null once it has been hidden; the
     * dialog keeps a reference to the Activity it was created with.
     */
    static Dialog sLoadingWindow;

    static public void exit(Activity activity, final Handler handler) {
        Yodo1ExitDialog.dialog(activity, new ChannelSDKCallback() {

            @Override
            public void onResult(int status, int errorCode, String params) {
                // Yodo1ExitDialog reports 1 for the confirm button and 2 for the cancel button or
                // back key, so the handler receives message 1 to exit and 0 in every other case.
                if (status == 1) {
                    if (handler != null) {
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        });
    }

    public static void showLoadingDialog(Activity context) {
        showLoadingDialog(context, null);
    }

    public static void showLoadingDialog(Activity context,
                                         DialogInterface.OnCancelListener cancelListener) {
        showLoadingDialog(context, cancelListener, false);
    }

    public static void showLoadingDialog(Activity context,
                                         DialogInterface.OnCancelListener cancelListener, boolean cancelable) {
        // A finishing activity cannot show a window, and a dialog that is already visible is kept
        // rather than stacked under a new one.
        if (context.isFinishing()) return;
        if (sLoadingWindow != null && sLoadingWindow.isShowing()) return;

        View v = LayoutInflater.from(context).inflate(
                getResLayout(context, LAYOUT_LOADING), null);

        sLoadingWindow = new Dialog(context);
        sLoadingWindow.setCancelable(cancelable);
        if (cancelListener != null) {
            sLoadingWindow.setOnCancelListener(cancelListener);
        }

        Window w = sLoadingWindow.getWindow();

        // requestFeature must be called before setContentView, or the window throws.
        w.requestFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams wl = w.getAttributes();
        // A dim amount just above zero leaves the screen behind practically undimmed, and the
        // transparent background lets the inflated layout draw its own shape.
        wl.dimAmount = .0001f;
        w.setAttributes(wl);
        w.setBackgroundDrawable(new ColorDrawable(0));

        sLoadingWindow.setContentView(v);

        // If show() throws, the dialog stays assigned but is not showing, so the next show call
        // passes the guard and builds a new dialog.
        try {
            sLoadingWindow.show();
        } catch (Exception e) {
            YLog.d(TAG, e);
        }
    }

    public static void hideLoadingDialog() {
        try {
            // Only a showing dialog is dismissed and cleared; a dialog that never showed stays
            // referenced.
            if (sLoadingWindow != null && sLoadingWindow.isShowing()) {
                sLoadingWindow.dismiss();
                sLoadingWindow = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the activity is null, and the reference is kept in that case. A finishing
     * activity's dialog is still dismissed, so its window does not leak.
     */
    public static void hideLoadingDialog(Activity activity) {
        try {
            if (activity != null && sLoadingWindow != null && sLoadingWindow.isShowing()) {
                sLoadingWindow.dismiss();
                sLoadingWindow = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the layout up by name in the app's own package; getIdentifier returns 0 when no such
     * layout exists.
     */
    public static int getResLayout(Context context, String name) {
        return context.getResources().getIdentifier(
                context.getPackageName() + ":layout/" + name, null, null);
    }

    public static void HideSoftInput(Activity context, View v) {
        // With no view given, the activity's decor view supplies the window token, because any
        // view in the window identifies that window.
        if (null == v) {
            v = context.getWindow().peekDecorView();
        }

        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

}
