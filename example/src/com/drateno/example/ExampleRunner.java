package com.drateno.example;

import com.drateno.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the example game as Android would, under Robolectric, with the game's servers on this
 * machine, plays each job of the SDK and prints what came back. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real drawing: the share poster and its QR code
public class ExampleRunner {

    /** The online config that the game's server holds for it. */
    static final String CONFIG = "{\"isshow_drateno_logo\":\"true\",\"welcome_text\":\"Hello from the server\"}";

    static void print(String job, Object result) {
        System.out.println("[" + job + "] " + result);
    }

    @Test
    public void run() throws Exception {
        GameServer server = Example.startServers(CONFIG);
        try {
            ActivityController<GameActivity> controller = StartJobs.run();
            GameActivity game = controller.get();
            AccountJobs.run(game, server);
            ShareAnalyticsJobs.run(game);
            PaymentJobs.run(game, server);
            UnityJobs.run(game);
            StartJobs.end(controller);
        } finally {
            server.stop();
        }
    }
}
