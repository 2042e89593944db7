/*
 * Drives Yodo1Game and Yodo1GameUtils end to end under Robolectric. setUp resets the online config
 * and starts the local servers with the JSON that getConfigParam later returns. It then launches
 * GameActivity, whose onCreate starts the SDK. Each test calls the SDK from that activity and
 * checks what reaches the screen, the shared preferences or the started intents. Many answers
 * arrive asynchronously, so tests poll with Example.waitUntil instead of asserting right after the
 * call. tearDown puts the channel back to the default and stops the servers.
 */
package com.drateno.android.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.helper.Yodo1UIHelper;
import com.drateno.android.sdk.kit.YSharedPreferences;
import com.drateno.android.sdk.kit.YToastUtils;
import com.drateno.android.sdk.onlineconfig.Yodo1OnlineConfig;
import com.drateno.android.sdk.utils.LocaleUtils;
import com.drateno.android.sdk.view.Yodo1WebActivity;
import com.drateno.android.sdk.view.seekbar.RangeSeekBar;
import com.drateno.example.AccountSteps;
import com.drateno.example.Example;
import com.drateno.example.GameActivity;
import com.drateno.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The jobs of Yodo1Game and Yodo1GameUtils, played from the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class Yodo1GameTest {

    /**
     * The local servers for this test; tearDown stops them so the next test starts its own.
     */
    private GameServer server;
    /**
     * Kept so tests can drive the game through pause, stop, restart and destroy.
     */
    private ActivityController<GameActivity> controller;
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        // Called before the servers start, so the config values a test waits for come from this
        // test's server and not from what the shared instance already held.
        Yodo1OnlineConfig.getInstance().onDestroy();
        // The JSON given here is the online config the server hands out; the first test reads
        // welcome_text back from it as "hi".
        server = Example.startServers("{\"welcome_text\":\"hi\"}");
        // The game's onCreate hands the SDK its activity and starts it with the game key.
        controller = Example.startGame();
        game = controller.get();
    }

    @After
    public void tearDown() {
        // Some tests switch to another channel with useChannel; null gives the next test the
        // default channel, under which hasMoreGame and hasCommunity are false.
        AccountSteps.useChannel(null);
        server.stop();
    }

    @Test
    public void initFetchesTheOnlineConfigAndTheConsentLinks() {
        // The config is fetched asynchronously after init, so the test polls until the server's
        // value replaces the "none" default.
        Example.waitUntil(() -> "hi".equals(Yodo1OnlineConfig.getInstance().getConfigParam(game, "welcome_text", "none")));
        // Both consent links are built on the local server's URL. The terms link is waited for,
        // and the policy link is then read without a wait of its own.
        Example.waitUntil(() -> Yodo1GameUtils.getTermsLink().startsWith(server.url()));
        assertTrue(Yodo1GameUtils.getPolicyLink().startsWith(server.url() + "/license/privacy"));
    }

    @Test
    public void initWithConfigTakesItsKeysAndABadJsonStartsNothing() {
        // appKey and regionCode are taken from the JSON, and the region lands on Yodo1Builder.
        Yodo1Game.initWithConfig(game, "{\"appKey\":\"" + Example.gameKey() + "\",\"regionCode\":\"EU\"}");
        assertEquals("EU", Yodo1Builder.getInstance().getRegionCode());
        // This JSON is cut short after appKey and fails to parse, yet the region stays EU: a bad
        // config leaves what an earlier one set.
        Yodo1Game.initWithConfig(game, "{\"appKey\":");
        assertEquals("EU", Yodo1Builder.getInstance().getRegionCode());
    }

    @Test
    public void configParametersComeFromTheGamesConfigWithNullForAMissingKey() {
        assertEquals(Example.gameKey(), Yodo1GameUtils.getConfigParameter("game_key"));
        // A missing key yields the four-letter string "null", not a null reference.
        assertEquals("null", Yodo1GameUtils.getConfigParameter("no_such_key"));
    }

    @Test
    public void theLifecycleKeepsTheGameCurrentUntilItsDestroyClearsTheRuntime() {
        // The runtime value must survive a full pause, stop, restart, start and resume cycle while
        // the same activity stays current.
        Yodo1GameUtils.saveToNativeRuntime("level", "7");
        controller.pause().stop().restart().start().resume();
        assertEquals(game, Yodo1Builder.getInstance().getActivity());
        assertEquals("7", Yodo1GameUtils.getNativeRuntime("level"));
        // Destroying the game clears both the current activity and the stored runtime values.
        controller.pause().stop().destroy();
        assertNull(Yodo1Builder.getInstance().getActivity());
        assertNull(Yodo1GameUtils.getNativeRuntime("level"));
    }

    @Test
    public void userConsentAsksTheAgeOnceThenAnswersFromWhatWasAgreed() {
        // A blank stored age makes showUserConsent ask with its dialog. The put is read back
        // before the consent is shown, so the call can't see an older age.
        YSharedPreferences.put(game, Yodo1UIHelper.USERCONTENT_AGE, "");
        Example.waitUntil(() -> "".equals(YSharedPreferences.getString(game, Yodo1UIHelper.USERCONTENT_AGE)));
        List<Integer> ages = new ArrayList<>();
        // Only the age argument of the callback is checked; the other arguments are ignored here.
        Yodo1Game.showUserConsent((open, age, limit, term, tv, privacy, pv) -> ages.add(age));
        Example.waitUntil(() -> Example.dialog() != null);
        // Confirming with no age chosen keeps the dialog.
        Example.press(Example.text("drateno_string_ok"));
        assertNotNull(Example.dialog());
        // Sliding the age bar halfway picks an age. The same OK press then closes the dialog and
        // calls back exactly once with it.
        Example.slide(Example.find(Example.dialog().getWindow().getDecorView(), RangeSeekBar.class), 0.5f);
        Example.press(Example.text("drateno_string_ok"));
        assertEquals(1, ages.size());
        assertTrue(ages.get(0) > 0);

        // The chosen age is stored after the callback, so the test waits for it before asking
        // again.
        Example.waitUntil(() -> !"".equals(YSharedPreferences.getString(game, Yodo1UIHelper.USERCONTENT_AGE)));
        // With an age stored, the second call answers without the dialog and repeats the first
        // age. It may answer later, hence the wait on the list's size.
        Yodo1Game.showUserConsent((open, age, limit, term, tv, privacy, pv) -> ages.add(age));
        Example.waitUntil(() -> ages.size() == 2);
        assertEquals(ages.get(0), ages.get(1));
    }

    @Test
    public void anUpgradedUserAgreesOnceAndIsThenAnsweredFromWhatWasAgreed() {
        // An earlier version kept the agreement under its own key, with no versions.
        YSharedPreferences.put(game, Yodo1UIHelper.USERCONTENT_AGE, "20");
        // The age is stored, but the agreement sits only under this key, so showUserConsent still
        // shows its dialog and asks to agree.
        YSharedPreferences.put(game, "drateno_policy_agreement", "true");
        Example.waitUntil(() -> "true".equals(YSharedPreferences.getString(game, "drateno_policy_agreement")));
        List<String> agreed = new ArrayList<>();
        // Each answer is recorded as age, tv and pv joined by spaces, so it can be matched against
        // the values stored afterwards.
        Yodo1Game.showUserConsent((open, age, limit, term, tv, privacy, pv) -> agreed.add(age + " " + tv + " " + pv));
        Example.waitUntil(() -> Example.dialog() != null);
        Example.press(Example.text("drateno_string_agree"));
        assertEquals(1, agreed.size());
        // The agreement is kept on a worker; the next launch reads it.
        Example.waitUntil(() -> TextUtils.isEmpty(YSharedPreferences.getString(game, "drateno_policy_agreement"))
                && agreed.get(0).equals("20 " + YSharedPreferences.getString(game, Yodo1UIHelper.TERMSAGREEMENT)
                        + " " + YSharedPreferences.getString(game, Yodo1UIHelper.PLOICYAGREEMENT)));

        // The second call finds the agreement under the new keys and answers with the same line;
        // it needs no press.
        Yodo1Game.showUserConsent((open, age, limit, term, tv, privacy, pv) -> agreed.add(age + " " + tv + " " + pv));
        Example.waitUntil(() -> agreed.size() == 2);
        assertEquals(agreed.get(0), agreed.get(1));
    }

    @Test
    public void openWebPageShowsTheUrlWithItsOptions() {
        // Each option in the JSON becomes a string extra of the started intent, so the number 5
        // arrives as "5".
        Yodo1GameUtils.openWebPage(server.url() + "/license/terms", "{\"hideActionBar\":\"true\",\"id\":5}");
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals("true", page.getStringExtra("hideActionBar"));
        assertEquals("5", page.getStringExtra("id"));
        // Starting the captured intent by hand shows that Yodo1WebActivity loads the given URL in
        // its WebView.
        Yodo1WebActivity web = Robolectric.buildActivity(Yodo1WebActivity.class, page).setup().get();
        android.webkit.WebView view = Example.find(web.getWindow().getDecorView(), android.webkit.WebView.class);
        assertEquals(server.url() + "/license/terms", shadowOf(view).getLastLoadedUrl());

        // With no game on the screen there is nothing to open the page from.
        controller.pause().stop().destroy();
        // With the activity destroyed there is no current activity, and the call starts nothing.
        Yodo1GameUtils.openWebPage(server.url() + "/license/terms", "{}");
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void reviewPageOpensTheGameInTheStore() {
        // A store is installed that shows market links; the game itself shows none.
        Uri page = Uri.parse("market://details?id=" + game.getPackageName());
        // The store's ResolveInfo is registered for the exact market intent, so that intent is the
        // only one that resolves.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "com.example.store.DetailsActivity";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), store);
        // With checkActivities on, Robolectric refuses to start an intent that no activity
        // resolves, so the captured intent must be the market one.
        shadowOf(game.getApplication()).checkActivities(true);

        // The started intent's data is the market URI built from the game's package name.
        Yodo1GameUtils.openReviewPage();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(page, started.getData());
    }

    @Test
    public void exitReportsConfirmAsOneAndCancelOrBackAsTwo() {
        // Each exit dialog reports its status to its callback, and the three runs are collected in
        // order.
        List<Integer> results = new ArrayList<>();
        Yodo1Game.exit(game, (status, code, params) -> results.add(status));
        // Pressing the no button reports 2, the same as pressing back on the second dialog; only
        // the yes button on the third reports 1.
        Example.press(Example.text("drateno_string_exit_no"));
        Yodo1Game.exit(game, (status, code, params) -> results.add(status));
        Example.back();
        Yodo1Game.exit(game, (status, code, params) -> results.add(status));
        Example.press(Example.text("drateno_string_exit_yes"));
        assertEquals(List.of(2, 2, 1), results);
    }

    @Test
    public void theSavedLanguageGivesALocalizedContext() {
        // The language is saved and read back before the context is built from it.
        YSharedPreferences.put(game, "Yodo1LocalLanguage", "fr");
        Example.waitUntil(() -> "fr".equals(YSharedPreferences.getString(game, "Yodo1LocalLanguage")));
        try {
            // applySavedLocale returns a context whose configuration's first locale has the saved
            // language.
            android.content.Context localized = LocaleUtils.applySavedLocale(game);
            assertEquals("fr", localized.getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            // The language is cleared in finally, so later tests don't run in French even when the
            // assertion fails.
            YSharedPreferences.put(game, "Yodo1LocalLanguage", "");
            Example.waitUntil(() -> "".equals(YSharedPreferences.getString(game, "Yodo1LocalLanguage")));
        }
    }

    @Test
    public void theDratenoChannelHasNoMoreGamesOrCommunity() {
        // Under the default channel neither extra is offered.
        assertFalse(Yodo1Game.hasMoreGame());
        assertFalse(Yodo1Game.hasCommunity());
    }

    @Test
    public void aChannelWithoutAdapterHasNoMoreGamesCommunityBbsOrFeedback() {
        // A channel name with no adapter behind it; tearDown restores the default.
        AccountSteps.useChannel("None");
        assertFalse(Yodo1Game.hasMoreGame());
        assertFalse(Yodo1Game.hasCommunity());
        // Each of these calls returns quietly: none starts an activity or throws.
        Yodo1Game.moreGame(game);
        Yodo1Game.openCommunity(game, null);
        Yodo1Game.openBBS(game);
        Yodo1Game.openFeedback(game);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void aToastFromAWorkerThreadShowsAndTheThreadGoesOn() throws Exception {
        // showToast is called off the main thread. The thread must end within two seconds, so the
        // call can't block while waiting for the main looper.
        Thread worker = new Thread(() -> YToastUtils.showToast(game, "saved"));
        worker.setDaemon(true);
        worker.start();
        worker.join(2000);
        assertFalse(worker.isAlive());
        // The toast is shown later on the main thread, so the test polls until it is the latest
        // one.
        Example.waitUntil(() -> "saved".equals(ShadowToast.getTextOfLatestToast()));
    }
}
