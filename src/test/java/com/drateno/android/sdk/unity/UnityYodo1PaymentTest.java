/*
 * Drives the Unity payment bridge against a local game server and the example game, and checks the
 * JSON each call posts to Unity's Shop object. setUp starts the server and game and initialises
 * the bridge. It then notes how many Unity messages already exist, and message() searches only
 * those sent afterwards. tearDown stops the server.
 */
package com.drateno.android.sdk.unity;

import static org.junit.Assert.assertEquals;

import com.drateno.example.Example;
import com.drateno.example.GameActivity;
import com.drateno.example.PaymentSteps;
import com.drateno.server.GameServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityYodo1PaymentTest {

    private GameServer server;
    private GameActivity game;
    private final UnityYodo1Payment unity = new UnityYodo1Payment();
    private int sent;

    @Before
    public void setUp() throws Exception {
        server = Example.startServers("{}");
        game = Example.startGame().get();
        UnityYodo1Payment.init();
        // Messages from earlier tests stay in UnityPlayer.SENT, so the list is not cleared;
        // keeping its current size lets message() skip the old entries.
        sent = UnityPlayer.SENT.size();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The message to Shop.method, once sent. */
    private JSONObject message(String method) throws Exception {
        return new JSONObject(PaymentSteps.unityMessage(sent, "Shop", method).message);
    }

    @Test
    public void anUnpaidPurchaseReachesUnityAsCode2() throws Exception {
        // Sleeps out the gate between pay calls first; a purchase too soon after the last one
        // could be dropped, and then no OnPurchase message would ever come.
        PaymentSteps.waitPayGate();
        unity.purchase("coins_100", "Shop", "OnPurchase");
        // Builds the cashier the purchase started and pays with WeChat Pay; the answer is expected
        // with code 2 and payType 1.
        PaymentSteps.payWith(PaymentSteps.cashier(game), "WeChat Pay");
        JSONObject result = message("OnPurchase");
        assertEquals(UnityFlag.FLAG_PAY, result.getInt("resulType"));
        assertEquals(2, result.getInt("code"));
        assertEquals(1, result.getInt("payType"));
        assertEquals("coins_100", result.getString("uniformProductId"));
    }

    @Test
    public void productsReachUnityWithTheirData() throws Exception {
        unity.requestProductsDataById("no_ads", "Shop", "OnProducts");
        JSONObject result = message("OnProducts");
        assertEquals(UnityFlag.FLAG_QUERY_PRODUCT, result.getInt("resulType"));
        // The products come back in a data array; its first entry is expected to carry the
        // requested id.
        assertEquals("no_ads", result.getJSONArray("data").getJSONObject(0).getString("productId"));
    }
}
