/*
 * Drives the SDK under Robolectric as a player would. startServers points the SDK's settings at a
 * local GameServer, launch opens the splash screen, startGame or awaitGame follows it into
 * GameActivity, and press, back and slide act on what is shown. Answers arrive on the main looper,
 * which Robolectric runs only when told to, so the helpers idle that looper and waitUntil polls
 * until a result appears.
 */
package com.drateno.example;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateno.android.sdk.kit.YPropertiesUtils;
import com.drateno.android.sdk.onlineconfig.Yodo1OnlineConfig;
import com.drateno.android.sdk.ops.Yodo1OPSBuilder;
import com.drateno.android.sdk.view.SplashActivity;
import com.drateno.server.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the example's runner and the tests share: the game's servers on this machine, the start of
 * the app as Android starts it, and the person's part (waiting on the screen, pressing a button).
 */
public final class Example {

    private Example() {
    }

    /**
     * Starts the server stand-in and points the SDK's own settings at it, with the game's online
     * config set on it.
     */
    public static GameServer startServers(String configJson) throws IOException {
        // All three server hosts and the config CDN are pointed at this one server's address.
        GameServer server = GameServer.start();
        String url = server.url();
        Yodo1OnlineConfig.getInstance().setBuildEnvironment(url);
        Yodo1OnlineConfig.getInstance().setCdnUrl(url + "/configfiles/");
        // 1 payment, 2 activation code, anything else the user center.
        Yodo1OPSBuilder.getInstance().setServerHost(0, url);
        Yodo1OPSBuilder.getInstance().setServerHost(1, url);
        Yodo1OPSBuilder.getInstance().setServerHost(2, url);
        try {
            server.setConfig(gameKey(), new org.json.JSONObject(configJson));
        } catch (org.json.JSONException e) {
            // A malformed config in a test fails at once with an unchecked exception, instead of a
            // checked one the caller must declare.
            throw new IllegalArgumentException(e);
        }
        return server;
    }

    /** The game key that the game ships in its config. */
    public static String gameKey() {
        // startServers stores the config on the server under this value.
        return YPropertiesUtils.getInstance().getBasicConfigValue("game_key");
    }

    /** Launches SplashActivity as the launcher does; returns it on the screen. */
    public static SplashActivity launch() {
        // setup() runs create, start, postCreate and resume and makes the activity visible, as a
        // real launch would.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Lets the splash run out and starts the activity it launched (the game), or returns null when
     * it launched none.
     */
    public static GameActivity awaitGame(Activity splash) {
        ActivityController<GameActivity> game = startGame(splash);
        return game == null ? null : game.get();
    }

    /** As awaitGame, with the game's controller, by which the lifecycle goes on. */
    public static ActivityController<GameActivity> startGame(Activity splash) {
        // Runs the tasks posted on the main looper up to 5 seconds ahead, so a splash timer of up
        // to that length fires and starts the next activity.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        // getNextStartedActivity removes the intent it returns, so a second call for the same
        // start gives null.
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        // The started intent is passed in, so GameActivity sees the extras the splash put on it.
        return settle(Robolectric.buildActivity(GameActivity.class, next).setup());
    }

    /** Starts the game's activity directly, as a test does. */
    public static ActivityController<GameActivity> startGame() {
        return settle(Robolectric.buildActivity(GameActivity.class).setup());
    }

    /**
     * Waits until the online config request that the SDK's start sent has its answer, so that no
     * answer is still on its way when a test ends (the next test would never see it answered).
     */
    private static ActivityController<GameActivity> settle(ActivityController<GameActivity> game) {
        java.util.List<Integer> answered = new java.util.ArrayList<>();
        // Records each result code the listener gets; one entry is enough to stop waiting.
        Yodo1OnlineConfig.getInstance().getOnlineConfig(game.get(), (code, data) -> answered.add(code));
        waitUntil(() -> !answered.isEmpty());
        return game;
    }

    /** Runs the main looper until the condition holds, as the SDK answers on the main thread. */
    public static void waitUntil(BooleanSupplier condition) {
        // The 15-second limit is wall-clock time and matches the HTTP timeouts, so a request that
        // never gets an answer fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each pass runs what background threads have posted to the main looper, then sleeps
            // 10 ms so they can post more.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets whatever is due on the main looper run, up to the given time ahead. */
    public static void idle(Duration ahead) {
        // Robolectric's clock advances by the given time, so a task delayed by 2 s runs when ahead
        // is 2 s or more.
        ShadowLooper.idleMainLooper(ahead.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The dialog on top, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked: if it was dismissed while an older dialog still
        // shows, the result is null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Presses the button with the given text in the dialog on top. */
    public static void press(String text) {
        Dialog dialog = dialog();
        if (dialog == null) {
            throw new AssertionError("no dialog shows");
        }
        View button = find(dialog.getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("no button '" + text + "' in the dialog");
        }
        // performClick runs the click listener, and the idle after it runs whatever that listener
        // posted.
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Presses Back in the dialog on top: the key goes down, then up. */
    public static void back() {
        Dialog dialog = dialog();
        if (dialog == null) {
            throw new AssertionError("no dialog shows");
        }
        // Both events are needed: the dialog starts tracking Back on the down event and acts on
        // the up event, so an up event alone is ignored.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    /** Drags a slider from its start to the given share of its width, as a finger would. */
    public static void slide(View slider, float share) {
        // For a 400-pixel slider and a share of 0.75, x is 300.
        float x = slider.getWidth() * share;
        long now = android.os.SystemClock.uptimeMillis();
        // The finger goes down at the left edge, moves to x 50 ms later and lifts at x after 100
        // ms, all at y 0.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, 0, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, 0, 0));
    }

    /** The first view of the given type under the root, shown or not, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Searches depth-first, root first, children in index order; hidden views are searched
        // too.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown view whose text is the given text, under the root, or null. */
    public static View find(View root, String text) {
        // A view that is not VISIBLE hides its whole subtree, because its children are never
        // visited.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares only the characters, so styled text with the same characters
        // matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A text resource of the app, by name. */
    public static String text(String name) {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // A name with no string resource gives id 0, and getString(0) throws
        // Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
