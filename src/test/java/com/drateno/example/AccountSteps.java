/*
 * Test helpers that stand in for the game's account listener and for a person using the account
 * screen under Robolectric. Heard records each callback as a line of text, and next() hands those
 * lines out oldest first. openScreen finds the account activity the game started and builds it.
 * login and the other steps find views by resource id name and drive them, and closeScreen returns
 * the finished screen's result to the game. The main looper is idled before views are looked up
 * and after taps, so queued UI work has run.
 */
package com.drateno.example;

import android.app.Activity;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drateno.android.sdk.callback.Yodo1AccountListener;
import com.drateno.android.sdk.constants.LoginType;
import com.drateno.android.sdk.kit.YSdkUtils;
import com.drateno.sdk.account.Yodo1AccountActivity;
import com.drateno.sdk.adapter.callback.Yodo1ResultCallback;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The account tests' part of the game and the person: the game's account listener, and the
 * person's steps on the Drateno account screen.
 */
public final class AccountSteps {

    /** A phone number of the player, as the screen's check wants one. */
    public static final String PHONE = "13912345678";

    private AccountSteps() {
    }

    /** The game's account listener: keeps each result as text, e.g. "login Device Success 0". */
    public static final class Heard implements Yodo1AccountListener {
        /**
         * Synchronized because callbacks may be added on another thread while next() polls and
         * removes.
         */
        private final List<String> results = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onLogin(LoginType loginType, Yodo1ResultCallback.ResultCode resultCode, int errorCode) {
            // String concatenation writes a null type, result code or channel code as "null", so a
            // failure without a login type still gives a line a test can compare.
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
            // Removes the oldest result, so results must be taken in the order they arrived.
            return results.remove(0);
        }
    }

    /**
     * Makes the code the app's channel, as its config's CHANNEL_CODE would (null: the config's own
     * again); the SDK keeps the code once read.
     */
    public static void useChannel(String code) {
        // Sets the private static field by reflection, so the change lasts into later tests in the
        // same JVM until useChannel(null) is called.
        ReflectionHelpers.setStaticField(YSdkUtils.class, "channelCode", code == null ? "" : code);
    }

    /** The account screen that the login started from the game, on the screen. */
    public static Yodo1AccountActivity openScreen(Activity game) {
        // The last started comes first: the person sees the one on top.
        ShadowActivity.IntentForResult started = null;
        // Peeks before taking, so a started activity that is not the account screen stays queued;
        // every account screen started in a row is drained.
        while (isScreen(shadowOf(game).peekNextStartedActivityForResult())) {
            ShadowActivity.IntentForResult next = shadowOf(game).getNextStartedActivityForResult();
            // Only the first one taken is kept; the rest are dropped, so a later openScreen does
            // not find them.
            started = started == null ? next : started;
        }
        if (started == null) {
            throw new AssertionError("the account screen did not open");
        }
        // setup() runs create, start and resume, so the screen's views exist for the steps.
        return Robolectric.buildActivity(Yodo1AccountActivity.class, started.intent).setup().get();
    }

    private static boolean isScreen(ShadowActivity.IntentForResult started) {
        // An intent without a component is never taken as the screen.
        return started != null && started.intent.getComponent() != null
                && Yodo1AccountActivity.class.getName().equals(started.intent.getComponent().getClassName());
    }

    /** Waits until the screen has finished and hands its result to the game, as Android does. */
    public static void closeScreen(Activity game, Yodo1AccountActivity screen) {
        // The screen finishes by itself after its answer, which may come later, so this polls
        // rather than checking once.
        Example.waitUntil(screen::isFinishing);
        // The screen's own intent identifies the game's startActivityForResult call, so
        // Robolectric can match the result to it and call the game's onActivityResult.
        shadowOf(game).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        // Runs what onActivityResult posted to the main looper, such as the listener callback or
        // the Unity message.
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
        // Replaces the whole content in place, so text already in the field is overwritten in one
        // change.
        field.replace(0, field.length(), text);
    }

    /** Taps the view with the given id name. */
    public static void tap(Activity screen, String id) {
        view(screen, id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the view and waits for the answer the screen shows as a toast. */
    public static void tapAndAwaitToast(Activity screen, String id) {
        // Counts the toasts before the tap, so only a toast shown after it ends the wait.
        int toasts = ShadowToast.shownToastCount();
        tap(screen, id);
        Example.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
    }

    /** The text that the view with the given id name shows. */
    public static String text(Activity screen, String id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    private static View view(Activity screen, String id) {
        // Idles first, so views added by pending UI work exist before the lookup.
        ShadowLooper.idleMainLooper();
        // The id name is resolved at run time in the screen's package; an unknown name gives id 0
        // and no view, which fails below.
        View view = screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
        if (view == null) {
            throw new AssertionError("no view " + id + " on the screen");
        }
        return view;
    }
}
