/*
 * Checks the local notification bridge with Robolectric shadows. A push schedules an RTC alarm the
 * given number of seconds ahead. Firing that alarm while no app process runs posts the
 * notification under its numeric id, and cancel removes a pending alarm. There is no @After, so
 * the server is stopped in finally.
 */
package com.drateno.android.sdk.unity.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.drateno.bridge.api.Yodo1BridgeUtils;
import com.drateno.bridge.interfaces.Yodo1NotificationInterface;
import com.drateno.example.Example;
import com.drateno.example.GameActivity;
import com.drateno.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UnityYodo1NotificationTest {

    @Test
    public void pushSetsTheAlarmWhichShowsTheNotificationAndCancelDropsIt() throws Exception {
        GameServer server = Example.startServers("{}");
        try {
            GameActivity game = Example.startGame().get();
            ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
            Yodo1NotificationInterface notification = Yodo1BridgeUtils.notification();

            long now = System.currentTimeMillis();
            // Pushed again with the same id while pending: the new text is the one shown.
            notification.pushNotification("energy", "7", "900", "Energy half full", "Almost there");
            // The 600 seconds here become the 600_000 ms offset checked below, which shows that
            // the second push replaced the 900 s one.
            notification.pushNotification("energy", "7", "600", "Energy full", "Come back and play");
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            assertEquals(AlarmManager.RTC, alarm.type);
            // Allows 5 s between reading now and the call that sets the alarm; for example, a
            // trigger at now + 601_200 ms passes and one at now + 606_000 ms fails.
            assertTrue(Math.abs(alarm.triggerAtTime - now - 600_000) < 5_000);

            // The player has left the game when the alarm fires.
            shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
            // Robolectric does not fire alarms on its own, so the PendingIntent is sent by hand;
            // the idle then lets the broadcast be handled.
            alarm.operation.send();
            Example.idle(Duration.ofSeconds(1));
            // The id passed as the string "7" is expected as notification id 7 and also as the
            // channel id.
            Notification shown = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
            assertNotNull(shown);
            assertEquals("7", shown.getChannelId());
            assertEquals("Energy full", shown.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Come back and play", shown.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(com.drateno.suit.R.drawable.push_icon, shown.getSmallIcon().getResId());

            notification.pushNotification("chest", "8", "3600", "Chest ready", "Open your chest");
            notification.cancelNotification("chest", "8");
            // The energy alarm is absent because getNextScheduledAlarm already took it off the
            // list; the chest alarm must be gone because of the cancel.
            assertTrue(alarms.getScheduledAlarms().isEmpty());
        } finally {
            server.stop();
        }
    }
}
