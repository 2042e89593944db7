/*
 * Walks the app's start through SplashActivity: the privacy consent dialog on a first run, the
 * splash handing over to GameActivity, and the stop when the online config's package check fails.
 * setUp stores consent as false and waits until that is visible; each test starts its own server
 * and stops it afterwards. The last test fetches a config without the check again, so that later
 * tests do not inherit it.
 */
package com.drateno.android.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drateno.android.sdk.kit.YSharedPreferences;
import com.drateno.android.sdk.onlineconfig.Yodo1OnlineConfig;
import com.drateno.example.Example;
import com.drateno.example.GameActivity;
import com.drateno.server.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: privacy consent on the first run, the splash, then the game. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The preference key for consent; the splash reads it to decide whether to ask, and it is
     * expected true once the person has agreed.
     */
    private static final String AGREED = "YODO1Splash_PRIVACY_DIALOG_AGREED";
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = Example.startServers("{}");
        // A first run: no consent stored (the preferences outlive a test, and are written apart).
        YSharedPreferences.put(RuntimeEnvironment.getApplication(), AGREED, false);
        // The put is not visible at once, so this polls until false is read, before any splash
        // launches.
        Example.waitUntil(() -> !YSharedPreferences.getBoolean(RuntimeEnvironment.getApplication(), AGREED));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstRunAsksConsentThenLaunchesTheGameAndLaterRunsDoNotAsk() {
        SplashActivity splash = Example.launch();
        assertNotNull(Example.dialog());
        // After agreeing, a disagree button on a following dialog is pressed, and the game is
        // still expected to start.
        Example.press(Example.text("drateno_string_agree"));
        Example.press(Example.text("drateno_string_disagree"));
        GameActivity game = Example.awaitGame(splash);
        assertNotNull(game);
        assertTrue(splash.isFinishing());

        // The agreement is stored apart from the UI, so the second launch waits for it; with it
        // stored, no dialog is expected.
        Example.waitUntil(() -> YSharedPreferences.getBoolean(splash, AGREED));
        SplashActivity later = Example.launch();
        assertNull(Example.dialog());
        assertNotNull(Example.awaitGame(later));
    }

    @Test
    public void refusingConsentClosesTheAppWithoutTheGame() {
        SplashActivity splash = Example.launch();
        // Refusing on the first dialog finishes the splash, no game is started, and consent stays
        // false.
        Example.press(Example.text("drateno_string_disagree"));
        assertTrue(splash.isFinishing());
        assertNull(Example.awaitGame(splash));
        assertEquals(false, YSharedPreferences.getBoolean(splash, AGREED));
    }

    @Test
    public void aPackageThatFailsTheCheckStopsTheGameAtADialogThatOnlyItsRefusalAnswers() throws Exception {
        // The online config turns the package check on, and this package is not the channel's
        // (channelPackageName, which the example game's config leaves unset).
        Yodo1OnlineConfig.getInstance().onDestroy();
        // Any non-empty value under sdk_verify_package_info is enough here; the empty JSON object
        // is passed as a string.
        server.setConfig(Example.gameKey(), new JSONObject().put("sdk_verify_package_info", "{}"));
        Example.startGame();
        SplashActivity splash = Example.launch();
        Example.press(Example.text("drateno_string_agree"));
        Example.press(Example.text("drateno_string_disagree"));
        GameActivity game = Example.awaitGame(splash);
        assertNotNull(Example.dialog());
        // Back does not dismiss the check dialog, and the game keeps running until that dialog's
        // refusal button is pressed.
        Example.back();
        assertNotNull(Example.dialog());
        assertFalse(game.isFinishing());
        Example.press(Example.text("drateno_string_disagree"));
        assertTrue(game.isFinishing());

        // The SDK keeps the last config it fetched in memory: fetch one without the check, so that
        // the next test's start does not meet it.
        server.setConfig(Example.gameKey(), new JSONObject());
        // Same order as above: set the config, drop the one held in memory, then start the game so
        // that it fetches the plain config.
        Yodo1OnlineConfig.getInstance().onDestroy();
        Example.startGame();
    }
}
