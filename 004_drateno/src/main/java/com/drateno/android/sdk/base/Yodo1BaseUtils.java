/*
 * Static wrappers over support-library helpers for runtime permissions, FileProvider URIs and
 * notification building. The permission check turns the integer result into a boolean. The
 * notification builder takes its content and icons from Intent extras.
 */
package com.drateno.android.sdk.base;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import java.io.File;

public class Yodo1BaseUtils {
    /**
     * The private constructor keeps the class static-only.
     */
    private Yodo1BaseUtils() {
    }

    public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * 检测是否开通权限
     *
     * @param context    context
     * @param permission 权限
     * @return boolean
     */
    public static boolean checkSelfPermission(Context context, String permission) {
        int result = ActivityCompat.checkSelfPermission(context, permission);
        // Any result other than PERMISSION_GRANTED, such as PERMISSION_DENIED, gives false.
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }


    public static Uri getUriForFile(Context context, String authority, File file) {
        // authority must match a FileProvider declared in the manifest, or FileProvider throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context, authority, file);
    }


    /**
     * 通知栏消息
     */

    public static Notification getNotification(Context context, Intent intent, PendingIntent contentIntent, String channelId) {
        // Title, text and small icon come from the extras title, msg and smallicon. A missing
        // smallicon yields 0. The notification cancels itself when tapped, uses the default sound,
        // vibration and lights, and shows a count of 1.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(intent.getIntExtra("smallicon", 0))
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("msg"))
                .setTicker(intent.getStringExtra("title"))
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setNumber(1);
        // The large icon is set only when the icon extra holds a nonzero resource id. The default
        // 0 means no icon was supplied.
        int icon = intent.getIntExtra("icon", 0);
        if (icon != 0) {
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon));
        }
        return notificationBuilder.build();
    }
}
