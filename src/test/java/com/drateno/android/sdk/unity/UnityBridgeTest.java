/*
 * Calls the SDK the way Unity does: through the interfaces Yodo1BridgeUtils hands out, with JSON
 * strings, and with a game object and method name naming where each answer goes. Answers come back
 * through UnityPlayer, which records each one in its SENT list. setUp clears that list, and find
 * and message look up the first entry for a game object and method. setUp also starts the servers
 * with an online config holding a padded " On ", an unreadable boolean and a blank value. Most
 * answers are JSON with a resulType for the kind of call and a code, and they arrive later, so
 * tests wait for them.
 */
package com.drateno.android.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.kit.RR;
import com.drateno.android.sdk.onlineconfig.Yodo1OnlineConfig;
import com.drateno.bridge.api.Yodo1BridgeUtils;
import com.drateno.bridge.interfaces.Yodo1AnalyticsInterface;
import com.drateno.bridge.interfaces.Yodo1PaymentInterface;
import com.drateno.bridge.interfaces.Yodo1UserAccountInterface;
import com.drateno.bridge.interfaces.Yodo1UtilsInterface;
import com.drateno.example.Example;
import com.drateno.example.GameActivity;
import com.drateno.server.GameServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Unity's calls through the bridge, with Unity's JSON, and the messages that come back. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {

    private GameServer server;
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        // Reset first, so the params the tests wait for come from this test's server.
        Yodo1OnlineConfig.getInstance().onDestroy();
        server = Example.startServers("{\"ads\":\" On \",\"banner\":\"maybe\",\"greeting\":\"hi\",\"empty\":\"\"}");
        game = Example.startGame().get();
        // Messages from earlier tests or from startGame are dropped, so lookups see only this
        // test's answers.
        UnityPlayer.SENT.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for the message to the game object's method and returns it as JSON. */
    private static JSONObject message(String gameObject, String method) throws Exception {
        // Polls until the answer arrives, then parses it. An answer that isn't JSON would throw
        // here, so plain answers are read with find instead.
        Example.waitUntil(() -> find(gameObject, method) != null);
        return new JSONObject(find(gameObject, method));
    }

    private static String find(String gameObject, String method) {
        // Iterates under SENT's monitor, so a writer holding that lock can't change the list
        // mid-loop. Returns the first match, or null.
        synchronized (UnityPlayer.SENT) {
            for (UnityPlayer.Message m : UnityPlayer.SENT) {
                if (m.gameObject.equals(gameObject) && m.methodName.equals(method)) {
                    return m.message;
                }
            }
        }
        return null;
    }

    @Test
    public void sdkInitsFromUnityJsonAndAnswersTheConsent() throws Exception {
        UnityYodo1SDK sdk = (UnityYodo1SDK) Yodo1BridgeUtils.sdk();
        // Unity's JSON is passed as text, and regionCode lands on Yodo1Builder.
        sdk.initWithConfig("{\"appKey\":\"" + Example.gameKey() + "\",\"regionCode\":\"JP\"}");
        assertEquals("JP", Yodo1Builder.getInstance().getRegionCode());

        // All three flags are set opposite to what the consent answer will leave, so the later
        // asserts show that the answer overwrote them.
        sdk.setUserConsent(false);
        sdk.setDoNotSell(true);
        sdk.setTagForUnderAgeOfConsent(true);
        sdk.showUserConsent("Privacy", "OnConsent");
        Example.waitUntil(() -> Example.dialog() != null);
        // The player slides the age bar to its end (100) and confirms.
        View bar = Example.dialog().getWindow().getDecorView().findViewById(RR.id(game, "drateno_dialog_uc_seekbar"));
        // A down and an up touch at the bar's right edge set the age.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth(), 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth(), 1, 0));
        Example.press(Example.text("drateno_string_ok"));

        JSONObject answer = message("Privacy", "OnConsent");
        // The answer carries age 100, and neither child flag is set. The three settings now read
        // consent given, not do-not-sell and not under age.
        assertEquals(8001, answer.getInt("resulType"));
        assertEquals(100, answer.getInt("age"));
        assertFalse(answer.getBoolean("isCoppaChild"));
        assertFalse(answer.getBoolean("isGdprChild"));
        assertTrue(sdk.getUserConsent());
        assertFalse(sdk.getDoNotSell());
        assertFalse(sdk.getTagForUnderAgeOfConsent());
    }

    @Test
    public void purchaseAnswersTheShopUnpaid() throws Exception {
        Yodo1PaymentInterface payment = Yodo1BridgeUtils.payment();
        // An unknown product ends the purchase without an order: the code is anything but 1 and
        // the order id is empty.
        payment.purchase("no_such_product", "Shop", "OnPurchase");

        JSONObject answer = message("Shop", "OnPurchase");
        assertEquals(2001, answer.getInt("resulType"));
        assertNotEquals(1, answer.getInt("code"));
        assertEquals("", answer.getString("orderId"));
    }

    @Test
    public void accountAnswersWithNoPlayerLoggedIn() throws Exception {
        Yodo1UserAccountInterface account = Yodo1BridgeUtils.userAccount();
        // With no player logged in, the switch and the logout each fail with 12, sent under both
        // error_code and code. The whole JSON text is compared, key order included.
        account.changeAccount(1, "", "Player", "OnSwitch");
        account.logout("Player", "OnLogout");
        account.loadToCloud("slot1", "Player", "OnCloud");

        assertEquals("{\"resulType\":3003,\"error_code\":12,\"code\":12}", message("Player", "OnSwitch").toString());
        assertEquals("{\"resulType\":3002,\"error_code\":12,\"code\":12}", message("Player", "OnLogout").toString());
        JSONObject cloud = message("Player", "OnCloud");
        // The cloud load answers code 2 and echoes the save name.
        assertEquals(6001, cloud.getInt("resulType"));
        assertEquals(2, cloud.getInt("code"));
        assertEquals("slot1", cloud.getString("saveName"));
        assertFalse(account.isLogin());
    }

    @Test
    public void analyticsParamsComeFromTheOnlineConfig() {
        Yodo1AnalyticsInterface analytics = Yodo1BridgeUtils.analytics();
        // Waits for the config fetch; null as the default tells a missing value from a loaded one.
        Example.waitUntil(() -> analytics.getStringParams("greeting", null) != null);

        assertEquals("hi", analytics.getStringParams("greeting", "none"));
        // A blank value falls back to the default.
        assertEquals("none", analytics.getStringParams("empty", "none"));
        // " On " reads as true despite its spaces and case, and "maybe" reads as false.
        assertTrue(analytics.getBoolParams("ads", false));
        assertFalse(analytics.getBoolParams("banner", false));
    }

    @Test
    public void utilsAnswerFromTheirDialogsAndTheCodeServer() throws Exception {
        Yodo1UtilsInterface utils = Yodo1BridgeUtils.utils();
        utils.showAlert("Save", "Keep your progress?", "Yes", "No", "", "Menu", "OnAlert");
        Example.waitUntil(() -> Example.dialog() != null);
        // The alert's answer is the plain text "0", not JSON, so it is read with find. The press
        // delivers it before the assert, with no wait.
        Example.press("No");
        assertEquals("0", find("Menu", "OnAlert"));

        utils.exit("Menu", "OnExit");
        Example.waitUntil(() -> Example.dialog() != null);
        Example.press(Example.text("drateno_string_exit_yes"));
        // Confirming the exit answers code 1, as Yodo1Game.exit does.
        assertEquals(1, message("Menu", "OnExit").getInt("code"));

        // An unknown activation code is checked against the server and answered with code 0.
        utils.verifyActivationcode("NO-SUCH-CODE", "Menu", "OnCode");
        JSONObject code = message("Menu", "OnCode");
        assertEquals(7001, code.getInt("resulType"));
        assertEquals(0, code.getInt("code"));
    }

    @Test
    public void aShareWhoseImageIsMissingAnswersUnityWithAFailure() throws Exception {
        ((UnityYodo1SDK) Yodo1BridgeUtils.sdk()).share("Social", "OnShare",
                "{\"title\":\"Drateno Quest\",\"image\":\"/sdcard/no_such_shot.png\",\"snsType\":2}");

        // The image path names no file, so the share answers with code 2.
        JSONObject answer = message("Social", "OnShare");
        assertEquals(4001, answer.getInt("resulType"));
        assertEquals(2, answer.getInt("code"));
    }

    @Test
    public void badInitJsonFromUnityStartsNothing() {
        // The current key and region are read first, so the test can show that the bad JSON
        // changed neither.
        String key = Yodo1Builder.getInstance().getGameAppkey();
        String region = Yodo1Builder.getInstance().getRegionCode();

        ((UnityYodo1SDK) Yodo1BridgeUtils.sdk()).initWithConfig("{\"appKey\":\"OtherGame\",\"regionCode\":");

        assertEquals(key, Yodo1Builder.getInstance().getGameAppkey());
        assertEquals(region, Yodo1Builder.getInstance().getRegionCode());
    }
}
