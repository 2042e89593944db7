package com.drateno.example;

import com.drateno.android.sdk.view.SplashActivity;

/** The start: the launcher's SplashActivity, the privacy consent, the splash, the game. */
final class StartJobs {

    private StartJobs() {
    }

    static GameActivity run() {
        SplashActivity splash = Example.launch();
        ExampleRunner.print("start", "splash shows, consent dialog: " + (Example.dialog() != null));
        Example.press(Example.text("drateno_string_agree"));
        // The storage permission is explained next; the game starts without it too.
        Example.press(Example.text("drateno_string_disagree"));
        GameActivity game = Example.awaitGame(splash);
        ExampleRunner.print("start", "game launched: " + (game != null ? game.getClass().getName() : "none"));
        return game;
    }
}
