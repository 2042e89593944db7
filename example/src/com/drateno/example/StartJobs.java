package com.drateno.example;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.sdk.adapter.ChannelAdapterFactory;
import com.drateno.android.sdk.onlineconfig.Yodo1OnlineConfig;
import com.drateno.android.sdk.open.Yodo1Game;
import com.drateno.android.sdk.open.Yodo1GameUtils;
import com.drateno.android.sdk.view.SplashActivity;
import com.drateno.android.sdk.view.Yodo1WebActivity;
import com.drateno.android.sdk.view.seekbar.RangeSeekBar;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start and the jobs of Yodo1Game and Yodo1GameUtils, as the game plays them: the splash with
 * the privacy consent, init, online config, device and app info, privacy, web page, exit, and the
 * channel's UI functions.
 */
final class StartJobs {

    private StartJobs() {
    }

    static ActivityController<GameActivity> run() {
        SplashActivity splash = Example.launch();
        ExampleRunner.print("start", "first run, consent dialog shows: " + (Example.dialog() != null));
        Example.press(Example.text("drateno_string_agree"));
        // The storage permission is explained next; the game starts without it too.
        Example.press(Example.text("drateno_string_disagree"));
        ActivityController<GameActivity> controller = Example.startGame(splash);
        GameActivity game = controller.get();
        ExampleRunner.print("start", "splash launched " + game.getClass().getName());

        // The game's onCreate started the SDK with its game key; the online config comes from the server.
        Example.waitUntil(() -> Yodo1OnlineConfig.getInstance().hasData(game));
        ExampleRunner.print("init", "initSDK(" + Yodo1Builder.getInstance().getGameAppkey() + "): online config welcome_text = "
                + Yodo1OnlineConfig.getInstance().getConfigParam(game, "welcome_text", "none"));
        Yodo1Game.initWithConfig(game, "{\"appKey\":\"" + Example.gameKey() + "\",\"regionCode\":\"EU\"}");
        ExampleRunner.print("init", "initWithConfig: region " + Yodo1Builder.getInstance().getRegionCode());
        Yodo1Game.initWithConfig(game, "not json");
        ExampleRunner.print("init", "initWithConfig with a bad JSON: logged, region still " + Yodo1Builder.getInstance().getRegionCode());

        ExampleRunner.print("online config", "getConfigParameter(game_key) = " + Yodo1GameUtils.getConfigParameter("game_key")
                + ", getConfigParameter(missing) = " + Yodo1GameUtils.getConfigParameter("missing"));

        ExampleRunner.print("device", "device id " + Yodo1GameUtils.getDeviceId(game) + ", country " + Yodo1GameUtils.getCountryCode()
                + ", version " + Yodo1GameUtils.getVersionName() + ", channel " + Yodo1GameUtils.getChannelCode()
                + ", publish channel " + Yodo1GameUtils.getPublishChannelCode() + ", Chinese mainland " + Yodo1GameUtils.IsChineseMainland()
                + ", SDK " + Yodo1Game.getSDKVersion());
        Yodo1GameUtils.saveToNativeRuntime("level", "7");
        ExampleRunner.print("device", "native runtime level = " + Yodo1GameUtils.getNativeRuntime("level"));
        Yodo1GameUtils.setLocalLanguage(game, "fr");
        ExampleRunner.print("device", "setLocalLanguage(fr): " + game.getResources().getConfiguration().getLocales().get(0));

        privacy(game);
        webPage(game);

        ExampleRunner.print("ui", "hasMoreGame " + Yodo1Game.hasMoreGame() + ", hasCommunity " + Yodo1Game.hasCommunity());
        List<String> community = new ArrayList<>();
        Yodo1Game.openCommunity(game, (status, code, params) -> community.add(status + "/" + code));
        Yodo1Game.moreGame(game);
        Yodo1Game.openBBS(game);
        Yodo1Game.openFeedback(game);
        ExampleRunner.print("ui", "moreGame, openCommunity " + community + ", openBBS, openFeedback: the Drateno channel has none of them");
        return controller;
    }

    /**
     * The game's lifecycle as Android drives it, each step handed to the SDK by the game, then the
     * exit; ends the game.
     */
    static void end(ActivityController<GameActivity> game) {
        Yodo1GameUtils.saveToNativeRuntime("level", "7");
        game.pause().stop().restart().start().resume();
        ExampleRunner.print("lifecycle", "pause, stop, restart, start, resume: current activity is the game "
                + (Yodo1Builder.getInstance().getActivity() == game.get()) + ", channel adapters "
                + ChannelAdapterFactory.getInstance().getAllChannelAdapter().keySet());
        game.get().onLowMemory();
        game.get().getApplication().onLowMemory();
        game.get().getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        exit(game.get());
        game.pause().stop().destroy();
        ExampleRunner.print("lifecycle", "destroy: current activity " + Yodo1Builder.getInstance().getActivity()
                + ", native runtime level " + Yodo1GameUtils.getNativeRuntime("level"));
    }

    private static void privacy(GameActivity game) {
        Yodo1Game.setUserConsent(true);
        Yodo1Game.setDoNotSell(true);
        Yodo1Game.setTagForUnderAgeOfConsent(false);
        ExampleRunner.print("privacy", "user consent " + Yodo1Game.getUserConsent() + ", do not sell " + Yodo1Game.getDoNotSell()
                + ", under age " + Yodo1Game.getTagForUnderAgeOfConsent());
        ExampleRunner.print("privacy", "terms " + Yodo1GameUtils.getTermsLink() + ", policy " + Yodo1GameUtils.getPolicyLink());
        List<String> consent = new ArrayList<>();
        Yodo1Game.showUserConsent((open, age, limitAge, term, termVersion, privacy, privacyVersion) ->
                consent.add("age " + age + " (limit " + limitAge + "), terms " + termVersion + ", privacy " + privacyVersion));
        Example.waitUntil(() -> Example.dialog() != null);
        View dialog = Example.dialog().getWindow().getDecorView();
        Example.press(Example.text("drateno_string_ok"));
        ExampleRunner.print("privacy", "showUserConsent: age dialog, confirm with no age chosen: still shows " + (Example.dialog() != null));
        Example.slide(Example.find(dialog, RangeSeekBar.class), 0.3f);
        Example.press(Example.text("drateno_string_ok"));
        ExampleRunner.print("privacy", "showUserConsent: age chosen and confirmed: " + consent);
    }

    private static void webPage(GameActivity game) {
        Yodo1GameUtils.openWebPage(Yodo1GameUtils.getTermsLink(), "{\"isDialog\":\"true\"}");
        Intent page = shadowOf(game).getNextStartedActivity();
        Yodo1WebActivity web = Robolectric.buildActivity(Yodo1WebActivity.class, page).setup().get();
        WebView view = Example.find(web.getWindow().getDecorView(), WebView.class);
        ExampleRunner.print("web page", "openWebPage shows " + web.getClass().getSimpleName() + " loading " + shadowOf(view).getLastLoadedUrl());
        Example.press(web, Example.text("drateno_string_close"));
        ExampleRunner.print("web page", "close: page finishing " + web.isFinishing());
        Yodo1GameUtils.openReviewPage();
        ExampleRunner.print("web page", "openReviewPage starts " + shadowOf(game).getNextStartedActivity().getData());
    }

    private static void exit(GameActivity game) {
        List<String> exit = new ArrayList<>();
        Yodo1Game.exit(game, (status, code, params) -> exit.add("status " + status));
        Example.press(Example.text("drateno_string_exit_no"));
        Yodo1Game.exit(game, (status, code, params) -> exit.add("status " + status));
        Example.back();
        ExampleRunner.print("exit", "Yodo1Game.exit: cancel, then Back in the dialog, reach the callback as " + exit);
        game.onBackPressed();
        Example.press(Example.text("drateno_string_exit_yes"));
        ExampleRunner.print("exit", "the game's back press: exit dialog, quit: game finishing " + game.isFinishing());
    }
}
