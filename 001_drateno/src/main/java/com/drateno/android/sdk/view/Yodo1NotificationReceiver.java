/*
 * Handles broadcasts whose action is "Local" by posting a notification that opens the app's launch
 * activity. A non-empty "id" extra other than "1" is posted under that id on channel "1", whether
 * or not the app is in the foreground. Otherwise the notification is posted as id 1 on channel
 * "2", and only while the app is in the background. The notification body itself comes from
 * Yodo1BaseUtils.getNotification, built from the received intent.
 */
package com.drateno.android.sdk.view;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.drateno.android.sdk.base.Yodo1BaseUtils;
import com.drateno.android.sdk.kit.YAppUtils;
import com.drateno.android.sdk.kit.YLog;

public class Yodo1NotificationReceiver extends BroadcastReceiver {
    /**
     * Set by handleLocalNotify before each post, and postNotification relies on it being set.
     */
    private NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        YLog.i("[Yodo1NotificationReceiver]", "onReceive called,intent:" + intent);
        if (intent == null)
            return;
        String action = intent.getAction();
        // Broadcasts with any other action, or with no action, are ignored.
        if ("Local".equals(action)) {
            handleLocalNotify(context, intent);
        }
    }

    private void handleLocalNotify(Context context, Intent intent) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String notifyId = intent.getStringExtra("id");
        YLog.i("[Yodo1NotificationReceiver]", "localNotify called,notifyID:" + notifyId);
        // Ids are compared as strings, so "01" counts as its own id and not as "1".
        if (isInnerNotify(notifyId)) {
            postNotification(context, intent, notifyId, "1", "\u5e94\u7528\u5185\u6d88\u606f");
        } else if (!YAppUtils.isAppOnForeground(context)) {
            YLog.i("[Yodo1NotificationReceiver]", "app is background.notify.");
            postNotification(context, intent, "1", "2", "\u5524\u9192\u6d88\u606f");
        } else {
            YLog.i("[Yodo1NotificationReceiver]", "app is foreground.not local notify.");
        }
    }

    private void postNotification(Context context, Intent intent, String notificationId, String channelId, String channelName) {
        try {
            // getLaunchIntentForPackage returns null when the package has no launch activity. The
            // exception that follows is caught below, and nothing is posted.
            Intent appIntent = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // A non-numeric id throws NumberFormatException, which is caught below. The parsed
            // value is both the notification id and the PendingIntent request code, so posting the
            // same id again replaces the earlier notification and intent.
            Integer notifyID = Integer.valueOf(notificationId);
            // From Android 12 onward a PendingIntent must state its mutability, so FLAG_IMMUTABLE
            // is added there.
            PendingIntent pi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? PendingIntent.getActivity(context, notifyID, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                    : PendingIntent.getActivity(context, notifyID, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Channels exist only from Android 8, and creating one with an existing id does not
            // change settings the system already holds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                channel.setVibrationPattern(new long[]{100, 100, 200});
                channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                channel.enableLights(true);
                channel.setShowBadge(true);
                channel.enableVibration(true);
                notificationManager.createNotificationChannel(channel);
            }
            notificationManager.notify(notifyID, Yodo1BaseUtils.getNotification(context, intent, pi, channelId));
        } catch (Exception e) {
            YLog.i("[Yodo1NotificationReceiver]", e);
        }
    }

    /**
     * Example: null, "" and "1" give false, while "7" gives true.
     */
    private boolean isInnerNotify(String notifyId) {
        return !TextUtils.isEmpty(notifyId) && !"1".equals(notifyId);
    }
}
