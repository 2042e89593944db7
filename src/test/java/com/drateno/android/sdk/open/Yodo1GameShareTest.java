package com.drateno.android.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.drateno.example.Example;
import com.drateno.example.GameActivity;
import com.drateno.example.ShareAnalyticsJobs;
import com.drateno.sdk.share.constants.Yodo1SNSType;
import com.drateno.sdk.share.entry.ChannelShareInfo;
import com.drateno.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Yodo1Game.share and getYodo1Poster, from the game's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Yodo1GameShareTest {

    private static final int THREE = Yodo1SNSType.Yodo1SNSTypeWeixinContacts.getValue()
            + Yodo1SNSType.Yodo1SNSTypeTencentQQ.getValue() + Yodo1SNSType.Yodo1SNSTypeSinaWeibo.getValue();

    private GameServer server;
    private GameActivity game;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Example.startServers("{}");
        game = start();
    }

    /**
     * The game's start: the splash asks for consent only while none is stored (the SDK keeps its
     * preferences for the whole JVM), then launches the game.
     */
    static GameActivity start() {
        android.app.Activity splash = Example.launch();
        if (Example.dialog() != null) {
            Example.press(Example.text("drateno_string_agree"));
            Example.press(Example.text("drateno_string_disagree"));
        }
        return Example.awaitGame(splash);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void share(ChannelShareInfo info) {
        Yodo1Game.share(game, info, (code, msg, type) -> results.add(code + " " + msg + " " + type));
    }

    @Test
    public void aPickInTheDialogSharesTheTextWithThatApp() {
        share(ShareAnalyticsJobs.shareInfo(THREE));
        assertEquals(Arrays.asList("WeChat", "QQ", "Sina Weibo"), ShareAnalyticsJobs.shownTypes());

        ShareAnalyticsJobs.pick("QQ");

        assertEquals(Arrays.asList("1 success Yodo1SNSTypeTencentQQ"), results);
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertEquals("text/plain", sent.getType());
        assertEquals("Join me in Drateno Quest!\n" + ShareAnalyticsJobs.INVITE_URL, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void closingTheDialogCancels() {
        share(ShareAnalyticsJobs.shareInfo(THREE));
        ShareAnalyticsJobs.close();

        assertEquals(Arrays.asList("0 cancel Yodo1SNSTypeNone"), results);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void noPlatformAsked() {
        share(ShareAnalyticsJobs.shareInfo(0));

        assertEquals(Arrays.asList("2 没有可以用于分享的客户端平台 null"), results);
    }

    @Test
    public void aPosterShareHandsThePosterToTheAppThroughTheFileProvider() throws Exception {
        ChannelShareInfo info = ShareAnalyticsJobs.shareInfo(Yodo1SNSType.Yodo1SNSTypeWeixinMoments.getValue());
        info.setImgPath(ShareAnalyticsJobs.screenshot(game));
        info.setNeedCompositeImg(true);
        share(info);

        assertEquals(Arrays.asList("1 success Yodo1SNSTypeWeixinMoments"), results);
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.drateno.suit.fileprovider", image.getAuthority());
        try (InputStream in = game.getContentResolver().openInputStream(image)) {
            assertEquals(ShareAnalyticsJobs.INVITE_URL, ShareAnalyticsJobs.qrText(in));
        }
    }

    @Test
    public void thePosterCarriesAQrCodeOfTheGivenText() throws Exception {
        String path = Yodo1Game.getYodo1Poster(game, ShareAnalyticsJobs.screenshot(game), ShareAnalyticsJobs.LOGO,
                ShareAnalyticsJobs.ICON, "https://game.example/p?id=7", "Code 7", Yodo1SNSType.Yodo1SNSTypeTencentQQ);

        try (InputStream in = new java.io.FileInputStream(path)) {
            assertEquals("https://game.example/p?id=7", ShareAnalyticsJobs.qrText(in));
        }
    }
}
