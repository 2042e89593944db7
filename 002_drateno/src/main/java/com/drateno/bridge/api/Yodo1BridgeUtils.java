/*
 * Keeps process-wide Unity modules behind their bridge interfaces. Each module is created under
 * the class lock the first time its getter is called. GameSdk wraps the same instance that sdk()
 * returns, so application lifecycle calls and Unity's own calls reach one UnityYodo1SDK.
 * sendMessage is the only path back to Unity: it logs, then hands the text to UnityPlayer.
 */
package com.drateno.bridge.api;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.unity.UnityYodo1Analytics;
import com.drateno.android.sdk.unity.UnityYodo1Payment;
import com.drateno.android.sdk.unity.UnityYodo1SDK;
import com.drateno.android.sdk.unity.UnityYodo1UserAccount;
import com.drateno.android.sdk.unity.UnityYodo1Utils;
import com.drateno.android.sdk.unity.local.UnityYodo1Notification;
import com.drateno.bridge.interfaces.Yodo1AnalyticsInterface;
import com.drateno.bridge.interfaces.Yodo1NotificationInterface;
import com.drateno.bridge.interfaces.Yodo1PaymentInterface;
import com.drateno.bridge.interfaces.Yodo1SDKInterface;
import com.drateno.bridge.interfaces.Yodo1UserAccountInterface;
import com.drateno.bridge.interfaces.Yodo1UtilsInterface;
import com.unity3d.player.UnityPlayer;

/**
 * Where a Unity game's calls enter the SDK and its answers leave it. The getters hand out one
 * instance of each Unity module (created on first use); a Unity script calls their methods by
 * name. Answers go back to Unity through sendMessage.
 *
 * The application class calls two sets of hooks: gamesdk() passes the application lifecycle on to
 * the SDK (UnityYodo1SDK), and the static onApplication* hooks are the bridge's own, which only
 * log: the bridge keeps no state that depends on the application.
 */
public class Yodo1BridgeUtils {

    private static final String TAG = "[Yodo1BridgeUtils]";

    /**
     * Each field stays null until its getter first runs and is never reset. The fields are read
     * and written only inside the static synchronized getters.
     */
    private static Yodo1SDKInterface sdk;
    private static Yodo1PaymentInterface payment;
    private static Yodo1UserAccountInterface userAccount;
    private static Yodo1AnalyticsInterface analytics;
    private static Yodo1UtilsInterface utils;
    private static Yodo1NotificationInterface notification;
    private static GameSdk gameSdk;

    private Yodo1BridgeUtils() {
    }

    /**
     * Sends msg to the method methodName of the Unity object gameObject.
     */
    public static void sendMessage(String gameObject, String methodName, String msg) {
        // Every answer to Unity is logged at debug level before it is sent.
        YLog.d(TAG, "sendMessage " + gameObject + "." + methodName + ": " + msg);
        UnityPlayer.UnitySendMessage(gameObject, methodName, msg);
    }

    /**
     * static synchronized locks on the class, so threads calling at the same moment still get one
     * instance. All the getters share this lock.
     */
    public static synchronized Yodo1SDKInterface sdk() {
        if (sdk == null) {
            sdk = new UnityYodo1SDK();
        }
        return sdk;
    }

    public static synchronized Yodo1PaymentInterface payment() {
        if (payment == null) {
            payment = new UnityYodo1Payment();
        }
        return payment;
    }

    public static synchronized Yodo1UserAccountInterface userAccount() {
        if (userAccount == null) {
            userAccount = new UnityYodo1UserAccount();
        }
        return userAccount;
    }

    public static synchronized Yodo1AnalyticsInterface analytics() {
        if (analytics == null) {
            analytics = new UnityYodo1Analytics();
        }
        return analytics;
    }

    public static synchronized Yodo1UtilsInterface utils() {
        if (utils == null) {
            utils = new UnityYodo1Utils();
        }
        return utils;
    }

    public static synchronized Yodo1NotificationInterface notification() {
        if (notification == null) {
            notification = new UnityYodo1Notification();
        }
        return notification;
    }

    /**
     * The application lifecycle of the game SDK, passed on to sdk().
     */
    public static synchronized GameSdk gamesdk() {
        if (gameSdk == null) {
            // Calls sdk() while holding the same reentrant lock, so GameSdk wraps the exact
            // instance that sdk() returns to every other caller.
            gameSdk = new GameSdk(sdk());
        }
        return gameSdk;
    }

    public static void onApplicationAttachBaseContext(Application application, Context base) {
        YLog.d(TAG, "onApplicationAttachBaseContext");
    }

    public static void onApplicationOnCreate(Application application) {
        YLog.d(TAG, "onApplicationOnCreate");
    }

    public static void onApplicationConfigurationChanged(Application application, Configuration newConfig) {
        YLog.d(TAG, "onApplicationConfigurationChanged");
    }

    public static void onApplicationOnLowMemory(Application application) {
        YLog.d(TAG, "onApplicationOnLowMemory");
    }

    public static void onApplicationOnTrimMemory(Application application, int level) {
        YLog.d(TAG, "onApplicationOnTrimMemory, level: " + level);
    }

    /**
     * GameSdk has no terminate hook, so termination reaches this log only, not the SDK.
     */
    public static void onApplicationOnTerminate(Application application) {
        YLog.d(TAG, "onApplicationOnTerminate");
    }

    /**
     * Hands each application callback to the SDK's lifecycle (Yodo1SDKInterface).
     */
    public static class GameSdk {

        private final Yodo1SDKInterface sdk;

        /**
         * Package-private, so code outside this package gets a GameSdk only from gamesdk().
         */
        GameSdk(Yodo1SDKInterface sdk) {
            this.sdk = sdk;
        }

        public void onApplicationAttachBaseContext(Application application, Context base) {
            // The method names differ between the two sides: onApplicationAttachBaseContext maps
            // to onApplicationAttach, onApplicationOnCreate maps to onApplicationCreate, and so
            // on. base is passed unchanged.
            sdk.onApplicationAttach(application, base);
        }

        public void onApplicationOnCreate(Application application) {
            sdk.onApplicationCreate(application);
        }

        public void onApplicationConfigurationChanged(Application application, Configuration newConfig) {
            sdk.onApplicationConfigurationChanged(application, newConfig);
        }

        public void onApplicationOnLowMemory(Application application) {
            sdk.onApplicationLowMemory(application);
        }

        /**
         * The trim level is passed through unchanged, so the SDK sees the platform's own level
         * constants.
         */
        public void onApplicationOnTrimMemory(Application application, int level) {
            sdk.onApplicationTrimMemory(application, level);
        }
    }
}
