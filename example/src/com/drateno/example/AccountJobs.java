package com.drateno.example;

import android.app.Activity;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drateno.android.sdk.callback.Yodo1AccountListener;
import com.drateno.android.sdk.constants.LoginType;
import com.drateno.android.sdk.onlineconfig.Yodo1OnlineConfig;
import com.drateno.android.sdk.open.Yodo1UserCenter;
import com.drateno.android.sdk.unity.UnityYodo1UserAccount;
import com.drateno.sdk.account.Yodo1AccountActivity;
import com.drateno.sdk.adapter.callback.Yodo1ResultCallback;
import com.drateno.sdk.adapter.entity.User;
import com.drateno.server.GameServer;
import com.drateno.server.UserCenter;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs as a game plays them through Yodo1UserCenter (and a Unity game through
 * UnityYodo1UserAccount): device login, the Drateno account screen (its checks, phone register with
 * the verification code, login, password reset), the user, logout, switch, and the leaderboard,
 * achievement, cloud save and recording calls that the account adapter answers. Also the person's
 * part on the account screen, for the tests.
 */
public final class AccountJobs {

    /** A phone number of the player, as the screen's check wants one. */
    public static final String PHONE = "13912345678";

    private AccountJobs() {
    }

    /** The game's account listener: keeps each result as text, e.g. "login Device Success 0". */
    public static final class Heard implements Yodo1AccountListener {
        public final List<String> results = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onLogin(LoginType loginType, Yodo1ResultCallback.ResultCode resultCode, int errorCode) {
            results.add("login " + (loginType == null ? null : loginType.getChannelCode()) + " " + resultCode + " " + errorCode);
        }

        @Override
        public void onSwitchAccount(LoginType loginType, Yodo1ResultCallback.ResultCode resultCode, int errorCode) {
            results.add("switch " + (loginType == null ? null : loginType.getChannelCode()) + " " + resultCode + " " + errorCode);
        }

        @Override
        public void onLogout(Yodo1ResultCallback.ResultCode resultCode, int errorCode) {
            results.add("logout " + resultCode + " " + errorCode);
        }

        @Override
        public void onRegist(Yodo1ResultCallback.ResultCode resultCode, int errorCode) {
            results.add("regist " + resultCode + " " + errorCode);
        }

        /** Waits for the next result and takes it. */
        public String next() {
            Example.waitUntil(() -> !results.isEmpty());
            return results.remove(0);
        }
    }

    static void run(GameActivity game, GameServer server) {
        UserCenter users = UserCenter.of(server);
        Heard heard = new Heard();
        Yodo1UserCenter.setListener(heard);

        Yodo1UserCenter.login(game, LoginType.Device, "");
        ExampleRunner.print("login (device)", heard.next() + ", isLogin " + Yodo1UserCenter.isLogin()
                + ", uid " + Yodo1UserCenter.getUser().getOpsUid());
        Yodo1UserCenter.sumbitUser(game, User.getEntry("{\"playerId\":\"p1\",\"nickName\":\"Ann\",\"level\":3}"));
        ExampleRunner.print("sumbitUser", Yodo1UserCenter.getUser().toJson());
        Yodo1UserCenter.changeAccount(game, LoginType.Device, "");
        ExampleRunner.print("changeAccount (device)", heard.next());
        adapterJobs(game);
        Yodo1UserCenter.logout(game);
        ExampleRunner.print("logout", heard.next() + ", isLogin " + Yodo1UserCenter.isLogin());
        Yodo1UserCenter.changeAccount(game);
        ExampleRunner.print("changeAccount (logged out)", heard.next());

        // The Drateno account screen: its checks, a new account, its login, a password reset.
        Yodo1UserCenter.login(game);
        Yodo1AccountActivity screen = openScreen(game);
        type(screen, "drateno_login_et_username", "");
        tap(screen, "drateno_account_login_btn");
        ExampleRunner.print("screen: empty login", ShadowToast.getTextOfLatestToast());
        tap(screen, "drateno_account_bar_regist");
        type(screen, "drateno_regist_et_username", "12345");
        tap(screen, "drateno_account_regist_btn_sendcode");
        ExampleRunner.print("screen: bad phone number", text(screen, "drateno_regist_error_txt"));
        type(screen, "drateno_regist_et_username", PHONE);
        tap(screen, "drateno_account_regist_btn_sendcode");
        Example.waitUntil(() -> users.code(PHONE) != null);
        ExampleRunner.print("screen: code sent", "the phone shows " + users.code(PHONE));
        type(screen, "drateno_regist_et_password", "secret1");
        type(screen, "drateno_account_regist_et_code", "0");
        tapAndAwaitToast(screen, "drateno_account_regist_btn_reg");
        ExampleRunner.print("screen: wrong code", ShadowToast.getTextOfLatestToast());
        type(screen, "drateno_account_regist_et_code", users.code(PHONE));
        tapAndAwaitToast(screen, "drateno_account_regist_btn_reg");
        ExampleRunner.print("register", ShadowToast.getTextOfLatestToast() + ", " + heard.next());
        login(screen, PHONE, "secret1");
        closeScreen(game, screen);
        ExampleRunner.print("login (screen)", heard.next() + ", uid " + Yodo1UserCenter.getUser().getOpsUid());
        Yodo1UserCenter.changeAccount(game);
        String loggedOut = heard.next();
        screen = openScreen(game);
        login(screen, PHONE, "secret1");
        closeScreen(game, screen);
        ExampleRunner.print("changeAccount (screen)", loggedOut + ", " + heard.next());

        Yodo1UserCenter.logout(game);
        ExampleRunner.print("logout", heard.next());
        Yodo1UserCenter.login(game);
        screen = openScreen(game);
        tap(screen, "drateno_account_getback_btn");
        type(screen, "drateno_getback_et_username", PHONE);
        tap(screen, "drateno_account_getback_btn_sendcode");
        Example.waitUntil(() -> users.code(PHONE) != null);
        type(screen, "drateno_getback_et_password", "secret2");
        type(screen, "drateno_account_getback_et_code", users.code(PHONE));
        tapAndAwaitToast(screen, "drateno_account_getback_btn_modify");
        ExampleRunner.print("password reset", ShadowToast.getTextOfLatestToast());
        login(screen, PHONE, "secret1");
        ExampleRunner.print("login (old password)", ShadowToast.getTextOfLatestToast());
        login(screen, PHONE, "secret2");
        closeScreen(game, screen);
        ExampleRunner.print("login (new password)", heard.next());
        Yodo1UserCenter.logout(game);
        heard.next();

        unityJobs(game, heard);
    }

    /** The calls that the channel's account adapter answers. */
    private static void adapterJobs(GameActivity game) {
        ExampleRunner.print("isLoginByChannel", Yodo1UserCenter.isLoginByChannel(game));
        ExampleRunner.print("openLeaderboards", Yodo1UserCenter.openLeaderboards(game)
                + ", openAssignLeaderboards " + Yodo1UserCenter.openAssignLeaderboards(game, "board1")
                + ", updateScore " + Yodo1UserCenter.updateScore(game, "board1", 100));
        ExampleRunner.print("achievementsOpen", Yodo1UserCenter.achievementsOpen(game)
                + ", achievementsUnlock " + Yodo1UserCenter.achievementsUnlock(game, "ach1")
                + ", getAchievementSteps " + Yodo1UserCenter.getAchievementSteps(game, null));
        Yodo1UserCenter.saveToCloud(game, "save1", "level=3");
        List<String> loaded = new ArrayList<>();
        Yodo1UserCenter.loadToCloud(game, "save1", (code, data) -> loaded.add(code + " '" + data + "'"));
        ExampleRunner.print("saveToCloud, loadToCloud", loaded);
        Yodo1UserCenter.showRecordVideo(game, LoginType.Channel);
        ExampleRunner.print("isCaptureSupported", Yodo1UserCenter.isCaptureSupported(game, LoginType.Channel));
    }

    /** A Unity game's account calls: results reach Unity as messages. */
    private static void unityJobs(GameActivity game, Heard heard) {
        // What the Unity bridge's init does: the Unity listener takes the account results.
        UnityYodo1UserAccount.init();
        UnityYodo1UserAccount unity = new UnityYodo1UserAccount();
        UnityPlayer.SENT.clear();
        unity.login(1, "", "Account", "OnLogin");
        Example.waitUntil(() -> !UnityPlayer.SENT.isEmpty());
        ExampleRunner.print("unity login (device)", UnityPlayer.SENT.remove(0) + ", isLogin " + unity.isLogin());
        unity.changeAccount(1, "", "Account", "OnSwitch");
        Example.waitUntil(() -> !UnityPlayer.SENT.isEmpty());
        ExampleRunner.print("unity changeAccount (device)", UnityPlayer.SENT.remove(0));
        unity.sumbitUser("{\"playerId\":\"p2\",\"level\":5}");
        unity.leaderboardsOpen();
        unity.updateScore("board1", 10);
        unity.achievementsOpen();
        unity.achievementsUnlock("ach1");
        unity.achievementsUnlock("ach1", 2);
        unity.getAchievementSteps("Account", "OnSteps");
        unity.saveToCloud("save1", "level=5");
        unity.loadToCloud("save1", "Account", "OnLoad");
        unity.showRecordVideo();
        ExampleRunner.print("unity calls", "isCaptureSupported " + unity.isCaptureSupported() + ", sent " + UnityPlayer.SENT);
        UnityPlayer.SENT.clear();
        unity.logout("Account", "OnLogout");
        Example.waitUntil(() -> !UnityPlayer.SENT.isEmpty());
        ExampleRunner.print("unity logout", UnityPlayer.SENT.remove(0));
        unity.login("Account", "OnLogin");
        Yodo1AccountActivity screen = openScreen(game);
        login(screen, PHONE, "secret2");
        closeScreen(game, screen);
        Example.waitUntil(() -> !UnityPlayer.SENT.isEmpty());
        ExampleRunner.print("unity login (screen)", UnityPlayer.SENT.remove(0));
        Yodo1UserCenter.setListener(heard);
    }

    /** The account screen that the login started from the game, on the screen. */
    public static Yodo1AccountActivity openScreen(Activity game) {
        // The last started comes first. A switch to another login type starts the screen twice:
        // the person sees the one on top.
        ShadowActivity.IntentForResult started = null;
        while (isScreen(shadowOf(game).peekNextStartedActivityForResult())) {
            ShadowActivity.IntentForResult next = shadowOf(game).getNextStartedActivityForResult();
            started = started == null ? next : started;
        }
        if (started == null) {
            throw new AssertionError("the account screen did not open");
        }
        return Robolectric.buildActivity(Yodo1AccountActivity.class, started.intent).setup().get();
    }

    private static boolean isScreen(ShadowActivity.IntentForResult started) {
        return started != null && started.intent.getComponent() != null
                && Yodo1AccountActivity.class.getName().equals(started.intent.getComponent().getClassName());
    }

    /** Waits until the screen has finished and hands its result to the game, as Android does. */
    public static void closeScreen(Activity game, Yodo1AccountActivity screen) {
        Example.waitUntil(screen::isFinishing);
        shadowOf(game).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Logs in on the screen's login view and waits for the answer it shows. */
    public static void login(Activity screen, String phone, String password) {
        type(screen, "drateno_login_et_username", phone);
        type(screen, "drateno_login_et_password", password);
        tapAndAwaitToast(screen, "drateno_account_login_btn");
    }

    /** Types the text into the field with the given id name, as the person does. */
    public static void type(Activity screen, String id, String text) {
        Editable field = ((EditText) view(screen, id)).getText();
        field.replace(0, field.length(), text);
    }

    /** Taps the view with the given id name. */
    public static void tap(Activity screen, String id) {
        view(screen, id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the view and waits for the answer the screen shows as a toast. */
    public static void tapAndAwaitToast(Activity screen, String id) {
        int toasts = ShadowToast.shownToastCount();
        tap(screen, id);
        Example.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
    }

    /** The text that the view with the given id name shows. */
    public static String text(Activity screen, String id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    private static View view(Activity screen, String id) {
        ShadowLooper.idleMainLooper();
        View view = screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
        if (view == null) {
            throw new AssertionError("no view " + id + " on the screen");
        }
        return view;
    }
}
