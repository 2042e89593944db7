package com.drateno.android.sdk.kit;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class YToastUtils {

    public static void showToast(Context context, CharSequence text) {
        runOnLooper(new Runnable() {
            @Override
            public void run() {
                YToastCompat
                        .makeText(context, text, Toast.LENGTH_SHORT)
                        .show();
            }
        });

    }


    public static void showCenterToast(Context context, CharSequence text) {
        runOnLooper(new Runnable() {
            @Override
            public void run() {
                YToastCompat yToastCompat = YToastCompat
                        .makeText(context, text, Toast.LENGTH_SHORT);
                // Centers the toast with no x or y offset.
                yToastCompat.setGravity(Gravity.CENTER, 0, 0);
                yToastCompat.show();
            }
        });

    }

    public static void showToast(Context context, CharSequence text, int duration) {
        runOnLooper(new Runnable() {
            @Override
            public void run() {
                YToastCompat
                        .makeText(context, text, duration)
                        .show();
            }
        });

    }

    // Off the main thread, prepares a looper for the current thread and runs the loop after the task
    private static void runOnLooper(Runnable runnable) {
        // Toast needs a Looper on the calling thread, so off the main thread one is prepared
        // first. Looper.loop() does not return until that looper quits, so the calling thread
        // stays blocked here after the toast is shown.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            try {
                Looper.prepare();
                runnable.run();
                Looper.loop();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            runnable.run();
        }
    }
}
