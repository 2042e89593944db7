/*
 * Tests the online config singleton against a local GameServer. setUp clears the singleton and
 * points both its server URL and its CDN file base at that server. init sets the game key on
 * Yodo1Builder before calling init, and fetch turns the asynchronous listener into a returned code
 * and data pair. The cases are: a first fetch (code 0), a cached answer (1), a restart answered
 * with the server's not-changed code, a CDN fallback, failures answered with -1, and a success
 * with no data.
 */
package com.drateno.android.sdk.onlineconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.server.GameServer;
import com.drateno.example.Example;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Yodo1OnlineConfigTest {

    private GameServer server;
    private Context context;
    /**
     * One shared singleton serves every test in the JVM, so each test depends on setUp clearing it
     * first.
     */
    private final Yodo1OnlineConfig config = Yodo1OnlineConfig.getInstance();

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        context = RuntimeEnvironment.getApplication();
        // onDestroy drops state left by earlier tests before this test's server URLs are set.
        config.onDestroy();
        config.setBuildEnvironment(server.url());
        config.setCdnUrl(server.url() + "/configfiles/");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the config for the game key as the SDK's init does: the key first, then init. */
    private void init(String gameKey) {
        Yodo1Builder.getInstance().setGameAppkey(gameKey);
        config.init(context, gameKey);
    }

    /** Asks for the config and returns the listener's code and data. */
    private Object[] fetch() {
        List<Object[]> answers = new ArrayList<>();
        config.getOnlineConfig(context, (code, data) -> answers.add(new Object[]{code, data}));
        // Blocks until the listener has run once. Only the first answer is returned, so a second
        // callback would go unchecked.
        Example.waitUntil(() -> !answers.isEmpty());
        return answers.get(0);
    }

    @Test
    public void fetchesThenAnswersFromTheCacheAndOnTheNextStart() throws Exception {
        server.setConfig("game-a", new JSONObject().put("greeting", "hello"));
        init("game-a");

        Object[] first = fetch();
        assertEquals(0, first[0]);
        assertEquals("hello", new JSONObject((String) first[1]).getString("greeting"));
        assertEquals("hello", config.getConfigParam(context, "greeting", "none"));
        // A key the config lacks returns the given default.
        assertEquals("none", config.getConfigParam(context, "missing", "none"));

        // Within the request window the stored data answers, with code 1.
        assertEquals(1, fetch()[0]);

        // The next start reads the stored data; the server then says it has not changed.
        config.onDestroy();
        assertEquals("hello", config.getConfigParam(context, "greeting", "none"));
        init("game-a");
        Object[] again = fetch();
        // The next start reads the stored data, so the server answers with its not-changed code
        // rather than 0.
        assertEquals(GameServer.CONFIG_NOT_CHANGED, again[0]);
        // The not-changed answer still carries the stored config text, which is why "hello" is
        // found in its data.
        assertTrue(((String) again[1]).contains("hello"));
    }

    @Test
    public void aRefusedFetchFallsBackToTheCdnFile() throws Exception {
        server.setConfig("game-b", new JSONObject().put("level", "7"));
        init("game-b");
        // A wrong server path is refused, so the CDN's file for the game key answers.
        config.setBuildEnvironment(server.url() + "/wrong");
        Object[] answer = fetch();
        assertEquals(0, answer[0]);
        assertEquals("7", config.getConfigParam(context, "level", "none"));
    }

    @Test
    public void aFailedFetchWithNoFileAnswersMinusOne() {
        init("game-unknown");
        // The server holds no config for this key and no CDN file exists for it, so the listener
        // gets -1.
        assertEquals(-1, fetch()[0]);
    }

    @Test
    public void beforeInitTheListenerIsAnsweredAtOnce() {
        // Without init there is no game key, yet the listener is still answered with -1 rather
        // than left waiting, which fetch needs in order to return.
        assertEquals(-1, fetch()[0]);
    }

    /** A server that answers success with no data object: the listener is answered with no data. */
    @Test
    public void aSuccessWithoutDataAnswersTheListenerWithNoData() throws Exception {
        // A bare HttpServer on a free port replaces GameServer, so the reply can leave out the
        // data object entirely.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/config/getDataV2/", exchange -> {
            byte[] answer = "{\"error_code\":0,\"data_identifer\":\"1\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        bare.start();
        try {
            init("game-c");
            config.setBuildEnvironment("http://127.0.0.1:" + bare.getAddress().getPort());
            Object[] answer = fetch();
            // Joining code and data checks both at once. "0 " means code 0 with empty data text; a
            // null data would read "0 null".
            assertEquals("0 ", answer[0] + " " + answer[1]);
        } finally {
            bare.stop(0);
        }
    }
}
