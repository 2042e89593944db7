/*
 * Runs the example's start end to end as one Robolectric test. Local servers come up holding
 * CONFIG, the splash is launched, and its consent and permission dialogs are answered. The game
 * activity that the splash then starts inits the SDK. Nothing is asserted: results only go to
 * standard output through print, and the run ends once the online config reports data.
 */
package com.drateno.example;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.onlineconfig.Yodo1OnlineConfig;
import com.drateno.android.sdk.view.SplashActivity;
import com.drateno.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the example game as Android would, under Robolectric, with the game's servers on this
 * machine: the splash of a first run with its consent agreed, then the game, whose start inits the
 * SDK with the online config from the server. Prints what came back. Run it with the README's
 * command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    /** The online config that the game's server holds for it. */
    static final String CONFIG = "{\"isshow_drateno_logo\":\"true\",\"welcome_text\":\"Hello from the server\"}";

    static void print(String job, Object result) {
        System.out.println("[" + job + "] " + result);
    }

    @Test
    public void run() throws Exception {
        // The servers must be up before the splash launches, because the game's onCreate fetches
        // the config from them. The finally block stops them even when a step throws.
        GameServer server = Example.startServers(CONFIG);
        try {
            SplashActivity splash = Example.launch();
            print("start", "first run, consent dialog shows: " + (Example.dialog() != null) + "; agreed");
            // Consent is agreed first, and the permission explanation that follows is declined.
            Example.press(Example.text("drateno_string_agree"));
            // The storage permission is explained next; the game starts without it too.
            Example.press(Example.text("drateno_string_disagree"));
            GameActivity game = Example.awaitGame(splash);
            print("start", "splash launched " + game.getClass().getName());

            // The game's onCreate started the SDK with its game key; the online config comes from the server.
            Example.waitUntil(() -> Yodo1OnlineConfig.getInstance().hasData(game));
            // hasData is awaited first because the fetch answers asynchronously. Reading
            // welcome_text before then would return the "none" default instead of the server's
            // text.
            print("init", "initSDK(" + Yodo1Builder.getInstance().getGameAppkey() + "): online config welcome_text = "
                    + Yodo1OnlineConfig.getInstance().getConfigParam(game, "welcome_text", "none"));
        } finally {
            // Stopping here frees the servers' ports even when an earlier step threw.
            server.stop();
        }
    }
}
