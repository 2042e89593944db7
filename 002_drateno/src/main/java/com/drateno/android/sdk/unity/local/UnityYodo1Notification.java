/*
 * Schedules and cancels local notifications for Unity through AlarmManager. init must run first:
 * it caches the alarm service, creates the key-to-PendingIntent map and clears any notifications
 * the app is showing. Before init, pushNotification does nothing and cancelNotification finds no
 * entry. Each push sets a one-shot alarm whose broadcast reaches
 * Yodo1LocalPushNotificationReceiver with title, message, id and icon ids as extras. It also
 * stores the PendingIntent under its key so that a later cancel can remove the alarm.
 */
package com.drateno.android.sdk.unity.local;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.bridge.interfaces.Yodo1NotificationInterface;

import java.util.Calendar;
import java.util.HashMap;

public class UnityYodo1Notification implements Yodo1NotificationInterface {


    /**
     * Both icon fields stay 0 in this class, so every push falls back to looking up its drawables
     * by name.
     */
    private static int mIcon = 0;
    private static int smallIcon = 0;
    private static AlarmManager alarmManager = null;
    /**
     * Static and shared by all instances. It is keyed by notificationKey, so a second push with
     * the same key overwrites the stored intent.
     */
    private static HashMap<String, PendingIntent> mNotificationMap;

    /**
     * 初始化
     */
    public static void init() {

        Activity activity= Yodo1Builder.getInstance().getActivity();

        if (activity != null){
            alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

            mNotificationMap = new HashMap<>();
            NotificationManager notificationManager = (NotificationManager) Yodo1Builder.getInstance().getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }else{

            YLog.d("UnityYodo1Notification,Activity为null  请检查SDK初始化");
        }

    }

    @Override
    public void pushNotification(String notificationKey, String notificationId, String alertTime, String title, String msg) {
        YLog.d("UnityYodo1Notification, Unity call Android --- pushNotification ...");
        final Activity activity= Yodo1Builder.getInstance().getActivity();


        if (alarmManager != null && activity != null){
            int tempIcon = mIcon;
            int tempSmallicon = smallIcon;

            if ( tempIcon == 0 ) {
                // getIdentifier returns 0 when no drawable of that name exists, and 0 is then sent
                // as the icon.
                tempIcon = activity.getResources().getIdentifier("app_icon", "drawable", activity.getPackageName() );
            }

            if ( tempSmallicon == 0  ) {
                tempSmallicon = activity.getResources().getIdentifier("push_icon", "drawable", activity.getPackageName() );
            }

            Intent myIntent = new Intent(activity, Yodo1LocalPushNotificationReceiver.class);

            myIntent.putExtra("title",title);
            myIntent.putExtra("msg",msg);
            myIntent.putExtra("id",Integer.parseInt(notificationId));
            myIntent.putExtra("icon", tempIcon);//必传
            myIntent.putExtra("smallicon", tempSmallicon);//推荐

            PendingIntent pendingIntent ;

            // notificationId must be a decimal integer string, because it becomes the request
            // code. A non-numeric id throws NumberFormatException. From API 31 a PendingIntent
            // must state its mutability. A push with an id still pending updates its title and
            // message.
            if ( Build.VERSION.SDK_INT >= 31 ) {
                pendingIntent = PendingIntent.getBroadcast(activity, Integer.parseInt(notificationId), myIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);  //处于 seconds 的时候意图启动通知
            } else {
                pendingIntent = PendingIntent.getBroadcast(activity, Integer.parseInt(notificationId), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);  //处于 seconds 的时候意图启动通知
            }

            mNotificationMap.put(notificationKey, pendingIntent);
            // alertTime is a delay in seconds from now, so "60" sets the alarm 60000 ms ahead. RTC
            // does not wake a sleeping device, and the broadcast is delivered once the device
            // wakes. A non-numeric alertTime throws NumberFormatException after the map entry has
            // already been stored.
            alarmManager.set(AlarmManager.RTC,
                    Calendar.getInstance().getTimeInMillis() + Long.parseLong(alertTime) * 1000, pendingIntent);  //通知启动

        }
    }

    @Override
    public void cancelNotification(String notificationKey, String notificationId) {
        YLog.d("UnityYodo1Notification, Unity call Android --- cancelNotification ...");
        // Lookup is by key only, and a key not pushed in this process, or a call before init,
        // does nothing.
        PendingIntent pendingIntent = mNotificationMap == null ? null : mNotificationMap.get(notificationKey);
        if (alarmManager != null && pendingIntent != null){
            alarmManager.cancel(pendingIntent);
            // Dropped from the map, so a repeat cancel with this key finds nothing and returns.
            mNotificationMap.remove(notificationKey);
        }
    }

}
