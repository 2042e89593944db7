/*
 * Shows a confirm-to-exit dialog and reports the choice through the callback. The yes button
 * reports status 1, and the no button or the back key reports 2, each with error code 0 and an
 * empty string. Every path dismisses the dialog, and a null callback simply means the dialog
 * closes without a report.
 */
package com.drateno.android.sdk.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.drateno.android.sdk.kit.RR;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.sdk.adapter.callback.ChannelSDKCallback;

public class Yodo1ExitDialog {

    public static void dialog(final Activity activity, final ChannelSDKCallback callback) {

        final MaterialDialog mMaterialDialog = new MaterialDialog(activity);
        mMaterialDialog.setTitle(RR.stringTo(activity, "drateno_string_exit_title"))
                .setPositiveButton(RR.stringTo(activity, "drateno_string_exit_yes"), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        if (callback != null) {
                            callback.onResult(1, 0, "");
                        }
                    }
                }).setNegativeButton(RR.stringTo(activity, "drateno_string_exit_no"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
                if (callback != null) {
                    callback.onResult(2, 0, "");
                }
            }
        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first down event of a back press counts, so a held key or its up event
                // does not report 2 a second time.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    YLog.d("ExitDialog, back down");
                    if (callback != null) {
                        callback.onResult(2, 0, "");
                    }
                    mMaterialDialog.dismiss();
                }
                // Returning false passes the key event on to the dialog's default handling after
                // the callback has run.
                return false;
            }
        }).show();
    }
}
