/*
 * Checks that Yodo1Analytics, UnityYodo1Analytics and Yodo1Sensor calls reach the analytics
 * adapters named by analytics_code, by reading the lines ThinkingAnalyticsSDK keeps in SENT. Each
 * test starts the servers and the game, clears SENT, and remembers analytics_code; tearDown puts
 * that value back because restartWith changes it for the whole JVM. sent copies SENT under its
 * lock, event finds the first track line of a name and parses its properties, and orderEvents
 * drives a purchase until an order event appears.
 */
package com.drateno.android.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.drateno.android.dmp.AdapterAnalyzeBase;
import com.drateno.android.dmp.Yodo1AnalyticsAdapterFactory;
import com.drateno.android.sdk.Yodo1Sensor;
import com.drateno.android.sdk.kit.YPrivacy;
import com.drateno.android.sdk.kit.YPropertiesUtils;
import com.drateno.android.sdk.onlineconfig.YOnlineConfigUtils;
import com.drateno.android.sdk.unity.UnityYodo1Analytics;
import com.drateno.android.sdk.view.Yodo1PayActivity;
import com.drateno.bridge.api.Yodo1BridgeUtils;
import com.drateno.example.GameActivity;
import com.drateno.example.PaymentSteps;
import com.drateno.plugin.dmp.Yodo1AnalyticsForRecorder;
import com.drateno.plugin.dmp.thinkingdata.Yodo1AnalyticsForThinkingData;
import com.drateno.sdk.adapter.entity.ChannelPayInfo;
import com.drateno.sdk.adapter.entity.User;
import com.drateno.server.GameServer;
import com.drateno.example.Example;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.thinkingdata.analytics.ThinkingAnalyticsSDK;

/** Yodo1Analytics and UnityYodo1Analytics calls reaching the adapters that analytics_code names. */
@RunWith(RobolectricTestRunner.class)
public class Yodo1AnalyticsTest {

    private GameServer server;
    private GameActivity game;
    /**
     * The analytics_code value seen at setUp, restored in tearDown.
     */
    private String codes;

    @Before
    public void setUp() throws Exception {
        server = Example.startServers("{}");
        game = Yodo1GameShareTest.start();
        codes = YPropertiesUtils.getInstance().getBasicConfigValue("analytics_code");
        // SENT outlives each test, so it is cleared here to keep event from matching a line left
        // by an earlier test.
        ThinkingAnalyticsSDK.SENT.clear();
    }

    @After
    public void tearDown() {
        YPropertiesUtils.getInstance().putBasicConfigValue("analytics_code", codes);
        server.stop();
    }

    /** What the stand-in kept, in the order it was sent. */
    private static List<String> sent() {
        synchronized (ThinkingAnalyticsSDK.SENT) {
            // Copying under SENT's own monitor gives a snapshot that the caller can iterate while
            // more lines are added.
            return new ArrayList<>(ThinkingAnalyticsSDK.SENT);
        }
    }

    /**
     * Taps buy, pays at the cashier if one opens, and returns the order events that reached the
     * stand-in (waiting up to 5 s for one).
     */
    private static List<String> orderEvents(Activity game, String productId) {
        // Only lines added after this index belong to this purchase; the subList below skips the
        // earlier ones.
        int from = ThinkingAnalyticsSDK.SENT.size();
        PaymentSteps.waitPayGate();
        Yodo1Purchase.pay(game, productId);
        long end = System.currentTimeMillis() + 5000;
        List<String> events = new ArrayList<>();
        // Polls in 200 ms idle steps for up to 5 s. It returns an empty list when no order event
        // arrived in time.
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            Example.idle(Duration.ofMillis(200));
            Intent next = shadowOf(game).peekNextStartedActivity();
            // A started cashier is answered by paying with the named method. Any other started
            // screen is taken off the queue so a later peek can reach the cashier.
            if (next != null && Yodo1PayActivity.class.getName().equals(next.getComponent().getClassName())) {
                PaymentSteps.payWith(PaymentSteps.cashier(game), "WeChat Pay");
            } else if (next != null) {
                // Another screen that an earlier step started (the account screen): not this purchase's.
                shadowOf(game).getNextStartedActivity();
            }
            List<String> sent = sent();
            // The whole tail from `from` is rescanned each round. The loop stops as soon as one
            // round finds an order line, so no line is added twice.
            for (String line : sent.subList(from, sent.size())) {
                if (line.contains(" track order_")) {
                    events.add(line);
                }
            }
        }
        return events;
    }

    /** The properties of the first event of that name that the stand-in kept. */
    private static JSONObject event(String name) throws Exception {
        // Lines look like "td-app-id track level_end {...}". For level_end the head is "td-app-id
        // track level_end ", and the rest of the line is parsed as the properties. The trailing
        // space keeps level_end from matching a longer name such as level_end_x.
        String head = "td-app-id track " + name + " ";
        for (String line : sent()) {
            if (line.startsWith(head)) {
                return new JSONObject(line.substring(head.length()));
            }
        }
        // Throwing instead of returning null turns a missing event into a test failure that lists
        // everything SENT holds.
        throw new AssertionError("no event " + name + " in " + ThinkingAnalyticsSDK.SENT);
    }

    /** Starts the factory again, as the application's start does, with the given analytics_code. */
    private static List<String> restartWith(String codes) {
        YPropertiesUtils.getInstance().putBasicConfigValue("analytics_code", codes);
        // Passing the application as both arguments reruns the application start, so the factory
        // rebuilds its adapters from the value just put.
        Yodo1Game.attachBaseContextApplication(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication());
        // Returns the adapter keys in the factory map's iteration order, which the tests compare
        // as a list.
        return new ArrayList<>(Yodo1AnalyticsAdapterFactory.getInstance().getAdapters().keySet());
    }

    @Test
    public void theApplicationStartLoadsTheAdaptersTheConfigNames() {
        assertEquals(Arrays.asList("Thinking", "ThinkingData"),
                new ArrayList<>(Yodo1AnalyticsAdapterFactory.getInstance().getAdapters().keySet()));
    }

    @Test
    public void anUnknownTokenIsSkipped() {
        // The unknown token Nope is left out, while the known token after it still loads.
        assertEquals(Collections.singletonList("ThinkingData"), restartWith("Nope,ThinkingData"));
    }

    @Test
    public void customEventsReachTheStandInWithTextValues() throws Exception {
        Yodo1Analytics.onCustomEvent(game, "level_start");
        Yodo1Analytics.onCustomEvent("level_end", Collections.singletonMap("level", 3));

        // channel_code is added to the event even though the game passed no properties.
        assertEquals("Drateno", event("level_start").getString("channel_code"));
        // The integer 3 goes in and arrives as the text "3", so property values are sent as
        // strings.
        assertEquals("3", event("level_end").get("level"));
    }

    @Test
    public void chargeAndPurchaseEventsReachTheStandIn() throws Exception {
        Yodo1Analytics.onChargeRequest("o1", "coins", 6, "CNY", 100, 1);
        Yodo1Analytics.onChargeSuccess("o2");
        Yodo1Analytics.onChargeFail("o3");
        Yodo1Analytics.onPurchase("sword", 2, 300);

        JSONObject request = event("onChargeRequest");
        // One joined string checks all the fields at once. The amounts 6 and 100 read back through
        // getDouble as 6.0 and 100.0, while paymentType stays 1.
        assertEquals("o1 coins 6.0 CNY 100.0 1", request.get("orderId") + " " + request.get("itemId") + " "
                + request.getDouble("currencyAmount") + " " + request.get("currencyType") + " "
                + request.getDouble("virtualCurrencyAmount") + " " + request.get("paymentType"));
        assertEquals("o2", event("onChargeSuccess").get("orderId"));
        assertEquals("o3", event("onChargeFail").get("orderId"));
        // buyNum reads back as 2, while gamecoin 300 reads back as 300.0 through getDouble.
        assertEquals("sword 2 300.0", event("onPurchase").get("itemId") + " " + event("onPurchase").get("buyNum")
                + " " + event("onPurchase").getDouble("gamecoin"));
    }

    @Test
    public void loginSetsTheUserAndLogoutEndsIt() {
        Yodo1Analytics.login(User.getEntry("{\"playerId\":\"p1\",\"nickName\":\"Ann\"}"));
        // Comparing the whole of SENT proves nothing else was sent around login and logout.
        Yodo1Analytics.logout();

        // The profile leaves out empty and zero fields.
        assertEquals(Arrays.asList("td-app-id login p1", "td-app-id user_set {\"playerId\":\"p1\",\"nickName\":\"Ann\"}",
                "td-app-id logout"), sent());
    }

    /** Each adapter's privacy flags: consent, age restricted, do not sell. */
    private static List<String> adapterPrivacy() {
        // One entry per adapter, in map order, each formatted "consent ageRestricted doNotSell".
        // After setHasUserConsent(false), setAgeRestrictedUser(true) and setDoNotSell(true), every
        // entry reads "false true true".
        List<String> flags = new ArrayList<>();
        for (AdapterAnalyzeBase adapter : Yodo1AnalyticsAdapterFactory.getInstance().getAdapters().values()) {
            YPrivacy privacy = adapter.getPrivacy();
            flags.add(privacy.isHasUserConsent() + " " + privacy.isAgeRestrictedUser() + " " + privacy.isDoNotSell());
        }
        return flags;
    }

    @Test
    public void privacyFlagsReachEveryAdapterAndTheGetters() {
        Yodo1Analytics.setHasUserConsent(false);
        Yodo1Analytics.setAgeRestrictedUser(true);
        Yodo1Analytics.setDoNotSell(true);
        assertEquals("false true true", Yodo1Analytics.isHasUserConsent() + " " + Yodo1Analytics.isAgeRestrictedUser()
                + " " + Yodo1Analytics.isDoNotSell());
        // There are two entries because the default analytics_code loads two adapters. Both must
        // match the Yodo1Analytics getters.
        assertEquals(Arrays.asList("false true true", "false true true"), adapterPrivacy());

        Yodo1Analytics.setHasUserConsent(true);
        Yodo1Analytics.setAgeRestrictedUser(false);
        Yodo1Analytics.setDoNotSell(false);
        assertEquals("true false false", Yodo1Analytics.isHasUserConsent() + " " + Yodo1Analytics.isAgeRestrictedUser()
                + " " + Yodo1Analytics.isDoNotSell());
        assertEquals(Arrays.asList("true false false", "true false false"), adapterPrivacy());
    }

    @Test
    public void appsflyerEventsAndPurchaseValidationReachTheAdapters() {
        // CALLS is static and setUp does not clear it, so it is emptied here before restarting
        // with only the Recorder adapter.
        Yodo1AnalyticsForRecorder.CALLS.clear();
        restartWith("Recorder");

        Yodo1Analytics.onCustomEventAppsflyer("af_level", Collections.singletonMap("level", 3));
        Yodo1Analytics.onValidateInAppPurchase("key", "sig", "{}", "6", "CNY");

        // The map prints as {level=3}, and the validation arguments appear in the order they were
        // passed.
        assertEquals(Arrays.asList("onEventUA af_level {level=3}", "onValidateInAppPurchase key sig {} 6 CNY"),
                Yodo1AnalyticsForRecorder.CALLS);
    }

    @Test
    public void unityCallsReachTheStandIn() throws Exception {
        // The cast fails with ClassCastException if the bridge returns another analytics type.
        UnityYodo1Analytics unity = (UnityYodo1Analytics) Yodo1BridgeUtils.analytics();
        unity.onCustomEvent("unity_start");
        unity.onCustomEvent("unity_level", "{\"level\":5}");
        unity.onRechargeRequest("u1", "gems", 1, "USD", 10, 2);
        unity.onRechargeSuccess("u2");
        unity.onRechargeFail("u3");
        unity.login("{\"playerId\":\"u7\"}");

        // event throws when the line is missing, so this call alone checks that the property-less
        // custom event arrived.
        event("unity_start");
        assertEquals("5", event("unity_level").get("level"));
        // Unity's onRechargeRequest is reported under the same onChargeRequest event name as the
        // native call.
        assertEquals("u1 gems", event("onChargeRequest").get("orderId") + " " + event("onChargeRequest").get("itemId"));
        assertEquals("u2", event("onChargeSuccess").get("orderId"));
        assertEquals("u3", event("onChargeFail").get("orderId"));
        assertTrue(sent().contains("td-app-id login u7"));
    }

    @Test
    public void aPurchaseReportsItsOrderEventThroughYodo1Sensor() {
        List<String> events = orderEvents(game, "not_for_sale");

        // events.toString() is the failure message, so a wrong or missing event shows what did
        // arrive. If events is empty, get(0) throws instead.
        assertTrue(events.toString(), events.get(0).startsWith("td-app-id track order_Error "));
    }

    /** With report fields in the online config, an event without properties is dropped as before, not a crash. */
    @Test
    public void anEventWithoutPropertiesIsDroppedWhenTheConfigHasReportFields() throws Exception {
        YOnlineConfigUtils.saveReportFields(game, new JSONObject("{\"report_fields\":[{\"key\":\"region\",\"value\":\"EU\"}]}"));
        try {
            // The null-properties event must not reach SENT, while the empty object gains the
            // region field from the report fields.
            Yodo1Sensor.track("no_properties", null);
            Yodo1Sensor.track("some_properties", new JSONObject());
            assertEquals("EU", event("some_properties").get("region"));
            assertFalse(sent().toString().contains("no_properties"));
        } finally {
            // Report fields are stored through the game context, so they are reset here to keep
            // region out of later tests.
            YOnlineConfigUtils.saveReportFields(game, new JSONObject());
        }
    }

    @Test
    public void aChargeSuccessReportsTheProductIdAndName() throws Exception {
        ChannelPayInfo pay = new ChannelPayInfo();
        pay.setOrderId("o4");
        pay.setProductId("coins_6");
        pay.setProductName("Coins");
        // Calls the ThinkingData adapter directly, without Yodo1Analytics. Its product_pay event
        // copies the order id, product id and product name from ChannelPayInfo into order_id,
        // product_id and product_name.
        new Yodo1AnalyticsForThinkingData().onChargeSuccess(pay);

        JSONObject event = event("product_pay");
        assertEquals("o4 coins_6 Coins", event.get("order_id") + " " + event.get("product_id") + " " + event.get("product_name"));
    }
}
