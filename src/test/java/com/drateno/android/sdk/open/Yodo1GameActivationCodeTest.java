/*
 * Checks Yodo1Game.verifyActivationcode against the payment part of a local GameServer. A code
 * registered for the game key gives Success with its reward JSON and description. An unknown code
 * gives Failed with the server's BAD_ACTIVATION_CODE error. verify collects the five callback
 * arguments and waits until the callback has run.
 */
package com.drateno.android.sdk.open;

import static org.junit.Assert.assertEquals;

import com.drateno.example.Example;
import com.drateno.example.GameActivity;
import com.drateno.sdk.adapter.callback.Yodo1ResultCallback.ResultCode;
import com.drateno.server.GameServer;
import com.drateno.server.Payment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Yodo1GameActivationCodeTest {

    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = Example.startServers("{}");
        // The game is started so the SDK is initialised with the game key under which
        // addActivationCode registers codes.
        Example.startGame();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The callback's result code, error code, error message, reward and its description. */
    private Object[] verify(String code) {
        List<Object[]> results = new ArrayList<>();
        Yodo1Game.verifyActivationcode(code, (resultCode, errorCode, errorMsg, reward, rewardDes) ->
                results.add(new Object[]{resultCode, errorCode, errorMsg, reward, rewardDes}));
        // Only the first callback is returned; verify blocks until it arrives.
        Example.waitUntil(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void aGoodCodeGivesItsRewardAndABadOneIsRefused() throws Exception {
        server.payment.addActivationCode(Example.gameKey(), "GOOD-1", new JSONObject().put("gold", 5), "five gold");
        Object[] good = verify("GOOD-1");
        assertEquals(ResultCode.Success, good[0]);
        // The reward arrives as a JSONObject, so gold reads back as the integer 5.
        assertEquals(5, ((JSONObject) good[3]).getInt("gold"));
        assertEquals("five gold", good[4]);

        Object[] bad = verify("BAD-1");
        assertEquals(ResultCode.Failed, bad[0]);
        // The error code is compared with the server's constant, so both sides stay in step when
        // it changes.
        assertEquals(Payment.BAD_ACTIVATION_CODE, bad[1]);
    }
}
