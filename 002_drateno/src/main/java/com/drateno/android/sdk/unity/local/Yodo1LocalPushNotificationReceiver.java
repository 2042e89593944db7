/*
 * Turns the broadcast scheduled by UnityYodo1Notification into a visible notification, but only
 * when YAppUtils reports the app is not in the foreground; otherwise the alarm passes without
 * showing anything. Tapping the notification opens the app's launcher activity.
 */
package com.drateno.android.sdk.unity.local;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.drateno.android.sdk.kit.YAppUtils;
import com.drateno.android.sdk.base.Yodo1BaseUtils;
import com.drateno.android.sdk.kit.YLog;

public class Yodo1LocalPushNotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "[Yodo1LocalPushNotificationReceiver]";
    private NotificationManager mManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            YLog.e(TAG, "Drateno Notification intent is null");
            return;
        }

        doNotification(context,intent);
    }

    private void doNotification(Context context, Intent intent){

        YLog.d("Yodo1SDK, Unity call Android --- doNotification ...");

        YLog.i(TAG, "doInBackground(Params... params) called");

        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (!YAppUtils.isAppOnForeground(context)) {

            try {

                // A missing "id" extra gives notify id 1 but channel id "0", because the two reads
                // use different defaults.
                int notifyID = intent.getIntExtra("id", 1);
                PendingIntent pendingIntent = null;
                PackageManager pm = context.getApplicationContext().getPackageManager();
                final Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
                // CLEAR_TOP together with SINGLE_TOP brings an existing instance of the launch
                // activity forward instead of stacking a new one. If the package has no launch
                // intent, this line throws and the catch below drops the notification.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if ( Build.VERSION.SDK_INT >= 31 ) {
                    // Every notification shares request code 0, and FLAG_UPDATE_CURRENT keeps a
                    // single PendingIntent and refreshes its extras.
                    pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                }else {
                    pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                String chanelId = String.valueOf(intent.getIntExtra("id", 0));
                if (Build.VERSION.SDK_INT >= 26) {
                    // From API 26 a notification needs a channel. Here each notification id gets
                    // its own channel named after the id, so id 5 uses channel "5"; creating a
                    // channel that already exists does not fail.
                    NotificationChannel channel = new NotificationChannel(chanelId, chanelId, NotificationManager.IMPORTANCE_HIGH);
                    mManager.createNotificationChannel(channel);
                }
                mManager.notify(notifyID, Yodo1BaseUtils.getNotification(context, intent, pendingIntent, chanelId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
