package com.drateno.example;

import com.drateno.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the example game as Android would, under Robolectric, with the game's servers on this
 * machine, plays each job of the SDK and prints what came back. Run it with the README's command.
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
        GameServer server = Example.startServers(CONFIG);
        try {
            GameActivity game = StartJobs.run();
            AccountJobs.run(game, server);
        } finally {
            server.stop();
        }
    }
}
