/*
 * Runs the Unity account bridge against a local game server and checks the JSON messages it sends
 * to Unity's Account object for login, switch, logout and cloud load. setUp clears the stored user
 * and, after init, the SENT list, so each test sees only its own messages. sent() waits for the
 * oldest message and removes it, so a test must take its messages in the order they were sent.
 */
package com.drateno.android.sdk.unity;

import static com.drateno.example.AccountSteps.PHONE;
import static com.drateno.example.AccountSteps.closeScreen;
import static com.drateno.example.AccountSteps.openScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drateno.example.AccountSteps;
import com.drateno.example.Example;
import com.drateno.example.GameActivity;
import com.drateno.sdk.account.Yodo1AccountActivity;
import com.drateno.sdk.account.Yodo1OpsUser;
import com.drateno.server.GameServer;
import com.drateno.server.UserCenter;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A Unity game's account calls; their results reach Unity as messages. */
@RunWith(RobolectricTestRunner.class)
public class UnityYodo1UserAccountTest {

    private GameServer server;
    private GameActivity game;
    private final UnityYodo1UserAccount unity = new UnityYodo1UserAccount();

    @Before
    public void setUp() throws Exception {
        server = Example.startServers("{}");
        game = Example.startGame().get();
        // Clears a user that an earlier test may have left in the singleton; otherwise login and
        // logout answers would depend on test order.
        Yodo1OpsUser.getInstance().setUser(null);
        UnityYodo1UserAccount.init();
        // Cleared after init, so that any message init may send is not taken by sent() as a test's
        // answer.
        UnityPlayer.SENT.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for the next message to Unity and returns it, checking where it went. */
    private JSONObject sent(String method) throws Exception {
        Example.waitUntil(() -> !UnityPlayer.SENT.isEmpty());
        // Takes from the front, so the next call sees the following message; a message to another
        // object or method fails the test rather than being skipped.
        UnityPlayer.Message message = UnityPlayer.SENT.remove(0);
        assertEquals("Account", message.gameObject);
        assertEquals(method, message.methodName);
        return new JSONObject(message.message);
    }

    @Test
    public void deviceLoginSwitchAndLogout() throws Exception {
        // Login type 1 with an empty extra argument opens no account screen here; the answer is
        // expected with resulType 3001, code 1 and the new user's ops uid as userId.
        unity.login(1, "", "Account", "OnLogin");
        JSONObject login = sent("OnLogin");
        assertEquals(3001, login.getInt("resulType"));
        assertEquals(1, login.getInt("code"));
        assertEquals(Yodo1OpsUser.getInstance().getUser().getOpsUid(), login.getJSONObject("data").getString("userId"));
        assertTrue(unity.isLogin());

        // A switch with the same type is expected to answer resulType 3003.
        unity.changeAccount(1, "", "Account", "OnSwitch");
        assertEquals(3003, sent("OnSwitch").getInt("resulType"));

        unity.logout("Account", "OnLogout");
        JSONObject logout = sent("OnLogout");
        assertEquals(3002, logout.getInt("resulType"));
        assertEquals(1, logout.getInt("code"));
        assertFalse(unity.isLogin());

        // A second logout, with nobody logged in, is expected to answer code 12 rather than 1.
        unity.logout("Account", "OnLogout");
        assertEquals(12, sent("OnLogout").getInt("code"));
    }

    @Test
    public void loginOnTheAccountScreen() throws Exception {
        // Registers the phone and password on the local user center first, so that the screen's
        // login succeeds.
        UserCenter.of(server).addAccount(PHONE, "secret1");
        // The form without a type goes through the account screen; its OnLogin message only comes
        // after closeScreen hands the screen's result back to the game.
        unity.login("Account", "OnLogin");
        Yodo1AccountActivity screen = openScreen(game);
        AccountSteps.login(screen, PHONE, "secret1");
        closeScreen(game, screen);
        JSONObject login = sent("OnLogin");
        assertEquals(3001, login.getInt("resulType"));
        assertEquals(1, login.getInt("code"));
    }

    @Test
    public void cloudLoadWithoutAChannelLoginAnswersNotFound() throws Exception {
        // Saves first, then loads with no channel login; the load is expected to answer resulType
        // 6001 and code 2, and to echo the save name.
        unity.saveToCloud("save1", "level=5");
        unity.loadToCloud("save1", "Account", "OnLoad");
        JSONObject load = sent("OnLoad");
        assertEquals(6001, load.getInt("resulType"));
        assertEquals(2, load.getInt("code"));
        assertEquals("save1", load.getString("saveName"));
        assertFalse(unity.isCaptureSupported());
    }
}
