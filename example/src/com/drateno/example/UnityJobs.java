package com.drateno.example;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.unity.UnityYodo1Analytics;
import com.drateno.android.sdk.unity.UnityYodo1SDK;
import com.drateno.android.sdk.unity.UnityYodo1Utils;
import com.drateno.android.sdk.view.seekbar.RangeSeekBar;
import com.drateno.bridge.api.Yodo1BridgeUtils;
import com.drateno.bridge.interfaces.Yodo1NotificationInterface;
import com.drateno.bridge.interfaces.Yodo1PaymentInterface;
import com.drateno.bridge.interfaces.Yodo1UserAccountInterface;
import com.unity3d.player.UnityPlayer;

import org.robolectric.shadows.ShadowAlarmManager;

import cn.thinkingdata.analytics.ThinkingAnalyticsSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * A Unity game's part: its scripts call the SDK through Yodo1BridgeUtils with their JSON, and each
 * answer comes back as a message to one of its game objects (UnityPlayer.UnitySendMessage, kept in
 * UnityPlayer.SENT), which is printed with the call that asked for it.
 */
final class UnityJobs {

    private UnityJobs() {
    }

    static void run(GameActivity game) throws IOException {
        sdk(game);
        payment(game);
        account(game);
        analytics();
        utils(game);
        notifications(game);
    }

    private static void sdk(GameActivity game) throws IOException {
        UnityYodo1SDK sdk = (UnityYodo1SDK) Yodo1BridgeUtils.sdk();
        // Unity's activity and Android's application hand their callbacks to the bridge.
        sdk.onActivityPause(game);
        sdk.onActivityResume(game);
        sdk.onActivityResult(game, 1, 0, null);
        sdk.onActivityNewIntent(game, new Intent());
        sdk.onConfigurationChanged(game, game.getResources().getConfiguration());
        sdk.onSaveInstanceState(game, new Bundle(), null);
        sdk.onActivityRequestPermissionsResult(game, 1, new String[0], new int[0]);
        Application app = game.getApplication();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        app.onLowMemory();
        app.onConfigurationChanged(app.getResources().getConfiguration());
        print("lifecycle", "callbacks handed on; the SDK's activity: "
                + Yodo1Builder.getInstance().getActivity().getClass().getSimpleName());

        sdk.initSDK(Example.gameKey());
        sdk.initSDK(Example.gameKey(), "CN");
        sdk.initWithConfig("{\"appKey\":\"" + Example.gameKey() + "\",\"regionCode\":\"CN\"}");
        print("initWithConfig", "game key " + Yodo1Builder.getInstance().getGameAppkey()
                + ", region " + Yodo1Builder.getInstance().getRegionCode() + ", SDK " + sdk.getSDKVersion());

        sdk.setUserConsent(true);
        sdk.setDoNotSell(false);
        sdk.setTagForUnderAgeOfConsent(false);
        print("privacy", "consent " + sdk.getUserConsent() + ", do not sell " + sdk.getDoNotSell()
                + ", under age " + sdk.getTagForUnderAgeOfConsent());
        sdk.showUserConsent("Privacy", "OnConsent");
        // The age is asked once: the player slides the age bar to its middle and confirms.
        if (waitFor(() -> Example.dialog() != null
                && Example.find(Example.dialog().getWindow().getDecorView(), RangeSeekBar.class) != null)) {
            Example.slide(Example.find(Example.dialog().getWindow().getDecorView(), RangeSeekBar.class), 0.5f);
            Example.press(Example.text("drateno_string_ok"));
        }
        answers("showUserConsent");
        print("privacy", "consent " + sdk.getUserConsent() + ", do not sell " + sdk.getDoNotSell()
                + ", under age " + sdk.getTagForUnderAgeOfConsent());

        // The game's screenshot to share.
        File shot = new File(game.getCacheDir(), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        sdk.share("Share", "OnShare", "{\"title\":\"My score\",\"desc\":\"Beat it\",\"url\":\"https://game.example/\","
                + "\"image\":\"" + shot + "\",\"qrText\":\"Scan to play\",\"composite\":false}");
        if (waitFor(() -> Example.dialog() != null)) {
            print("share", "the share dialog shows; the player backs out");
            Example.dialog().cancel();
        }
        answers("share");
    }

    private static void payment(GameActivity game) {
        Yodo1PaymentInterface pay = Yodo1BridgeUtils.payment();
        pay.requestProductsData("Shop", "OnPayment");
        answers("requestProductsData");
        pay.requestProductsDataById("coins_100", "Shop", "OnPayment");
        answers("requestProductsDataById");
        PaymentJobs.waitPayGate();
        pay.purchase("coins_100", "{\"slot\":1}", "Shop", "OnPayment");
        PaymentJobs.payWith(PaymentJobs.cashier(game), "WeChat Pay");
        answers("purchase");
        pay.restorePurchases("Shop", "OnPayment");
        answers("restorePurchases");
        pay.queryMissOrder("Shop", "OnPayment");
        answers("queryMissOrder");
        pay.querySubscriptions("Shop", "OnPayment");
        answers("querySubscriptions");
        pay.verifyPurchases("Shop", "OnPayment");
        answers("verifyPurchases");
        pay.sendGoods("order-1");
        answers("sendGoods");
        pay.sendGoodsFail(new String[]{"order-2"});
        answers("sendGoodsFail");
    }

    private static void account(GameActivity game) {
        Yodo1UserAccountInterface account = Yodo1BridgeUtils.userAccount();
        account.login(1, "", "Player", "OnAccount");
        answers("login (device)");
        account.login("Player", "OnAccount");
        answers("login");
        Intent screen = shadowOf(game).getNextStartedActivity();
        print("login", "screen started: " + (screen != null ? screen.getComponent().getShortClassName() : "none"));
        print("isLogin", account.isLogin());
        account.sumbitUser("{\"playerId\":\"p-1\",\"nickName\":\"Ann\",\"level\":3,\"gameServerId\":\"s1\"}");
        account.leaderboardsOpen();
        account.updateScore("weekly", 1200);
        account.achievementsOpen();
        account.achievementsUnlock("first_win");
        account.achievementsUnlock("ten_wins", 2);
        account.getAchievementSteps("Player", "OnSteps");
        answers("sumbitUser, leaderboards, achievements");
        account.saveToCloud("slot1", "{\"coins\":10}");
        account.loadToCloud("slot1", "Player", "OnCloud");
        answers("saveToCloud, loadToCloud");
        print("isCaptureSupported", account.isCaptureSupported());
        account.showRecordVideo();
        account.changeAccount(1, "", "Player", "OnAccount");
        answers("changeAccount");
        account.logout("Player", "OnAccount");
        answers("logout");
    }

    private static void analytics() {
        UnityYodo1Analytics analytics = (UnityYodo1Analytics) Yodo1BridgeUtils.analytics();
        int before = ThinkingAnalyticsSDK.SENT.size();
        analytics.onCustomEvent("open_shop");
        analytics.onCustomEvent("level_up", "{\"level\":4,\"stars\":3}");
        analytics.onCustomEventAppsflyer("af_tutorial", "{\"step\":2}");
        analytics.login("{\"playerId\":\"p-1\",\"nickName\":\"Ann\",\"level\":3}");
        analytics.onRechargeRequest("order-3", "coins_100", 6, "CNY", 100, 1);
        analytics.onRechargeSuccess("order-3");
        analytics.onRechargeFail("order-4");
        analytics.validateInAppPurchase("key", "signature", "{\"orderId\":\"order-3\"}", "6", "CNY");
        print("analytics", "reached the ThinkingData stand-in: "
                + ThinkingAnalyticsSDK.SENT.subList(before, ThinkingAnalyticsSDK.SENT.size()));
        print("getStringParams", analytics.getStringParams("welcome_text", "(default)"));
        print("getBoolParams", analytics.getBoolParams("isshow_drateno_logo", false));
    }

    private static void utils(GameActivity game) {
        UnityYodo1Utils utils = (UnityYodo1Utils) Yodo1BridgeUtils.utils();
        print("device", "id " + utils.getDeviceId() + ", user " + utils.getUserId() + ", country " + utils.getCountryCode()
                + ", version " + utils.getVersion() + ", channel " + utils.getPublishChannelCode() + "/" + utils.getSdkcode()
                + ", Chinese mainland " + utils.IsChineseMainland());
        print("getConfigParameter", utils.getConfigParameter("welcome_text"));
        utils.setLocalLanguage("en");
        utils.saveToNativeRuntime("level", "{\"id\":4}");
        print("saveToNativeRuntime", utils.getNativeRuntime("level"));
        print("links", utils.getTermsLink() + " " + utils.getPolicyLink());
        utils.openWebPage("https://game.example/news", "{\"title\":\"News\"}");
        started(game, "openWebPage (JSON)");
        utils.openWebPage("https://game.example/");
        started(game, "openWebPage");
        utils.openReviewPage();
        started(game, "openReviewPage");
        print("more games, community", utils.hasMoreGame() + ", " + utils.hasCommunity());
        utils.moreGame();
        utils.openCommunity();
        utils.openBBS();
        utils.openFeedback();
        utils.verifyActivationcode("GIFT-2024", "Menu", "OnCode");
        answers("verifyActivationcode");
        utils.showAlert("Save", "Keep your progress?", "Yes", "No", "", "Menu", "OnAlert");
        if (waitFor(() -> Example.dialog() != null)) {
            Example.press("Yes");
        }
        answers("showAlert");
        utils.exit("Menu", "OnExit");
        if (waitFor(() -> Example.dialog() != null)) {
            Example.press(Example.text("drateno_string_exit_no"));
        }
        answers("exit");
    }

    private static void notifications(GameActivity game) {
        Yodo1NotificationInterface notification = Yodo1BridgeUtils.notification();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        notification.pushNotification("energy", "7", "600", "Energy full", "Come back and play");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        print("pushNotification", alarm == null ? "no alarm" : "alarm in "
                + Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 1000.0) + " s");
        if (alarm != null) {
            // The player leaves the game; the alarm fires.
            shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
            alarms.getNextScheduledAlarm();
            try {
                alarm.operation.send();
            } catch (android.app.PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
            Example.idle(java.time.Duration.ofSeconds(1));
            Notification shown = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
            print("notification", shown == null ? "none" : shown.extras.getString(Notification.EXTRA_TITLE)
                    + " / " + shown.extras.getString(Notification.EXTRA_TEXT));
        }
        notification.pushNotification("chest", "8", "3600", "Chest ready", "Open your chest");
        notification.cancelNotification("chest", "8");
        print("cancelNotification", "alarms left: " + alarms.getScheduledAlarms().size());
    }

    /** Runs the main looper until the condition holds or three seconds passed; tells which. */
    private static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 3000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Example.idle(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return condition.getAsBoolean();
    }

    /** Prints the messages that came back to Unity for the call (waiting a little for the first). */
    private static void answers(String call) {
        waitFor(() -> !UnityPlayer.SENT.isEmpty());
        Example.idle(java.time.Duration.ofMillis(200));
        synchronized (UnityPlayer.SENT) {
            if (UnityPlayer.SENT.isEmpty()) {
                print(call, "no message");
            }
            for (UnityPlayer.Message message : UnityPlayer.SENT) {
                print(call, "-> " + message);
            }
            UnityPlayer.SENT.clear();
        }
    }

    private static void started(GameActivity game, String call) {
        Intent next = shadowOf(game).getNextStartedActivity();
        print(call, next == null ? "nothing started" : "started " + (next.getComponent() != null
                ? next.getComponent().getShortClassName() : next.getData()) + " " + next.getExtras());
    }

    private static void print(String call, Object result) {
        ExampleRunner.print("unity " + call, result);
    }
}
