/*
 * Declares the local notification calls that Unity makes through the bridge's notification()
 * instance. alertTime arrives as a String, not as a number.
 */
package com.drateno.bridge.interfaces;

/**
 * Local notifications from Unity: schedule one alertTime seconds from now, or cancel it by key.
 */
public interface Yodo1NotificationInterface {

    void pushNotification(String notificationKey, String notificationId, String alertTime, String title, String msg);

    void cancelNotification(String notificationKey, String notificationId);
}
