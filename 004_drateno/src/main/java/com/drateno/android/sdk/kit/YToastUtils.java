package com.drateno.android.sdk.kit;

import android.content.Context;
import android.os.Handler;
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

    // Off the main thread, posts the task to the main looper
    private static void runOnLooper(Runnable runnable) {
        // Toast needs a Looper on the thread that shows it, so off the main thread the task runs
        // on the main looper and the calling thread returns at once.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            new Handler(Looper.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }
}
