/*
 * Tests sharing from a started game with native graphics on, so posters are really drawn and their
 * QR codes can be decoded. share records each callback as "code msg type" in results. The dialog
 * helpers find the share grid and buttons by resource name in the dialog on top, and idle the main
 * looper around each step so posted UI work has run. Started intents are read from the game's
 * shadow, and qrText decodes images with ZXing to check the text their QR code carries.
 */
package com.drateno.android.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drateno.android.sdk.kit.RR;
import com.drateno.android.sdk.utils.YBitmapUtils;

import com.drateno.example.Example;
import com.drateno.example.GameActivity;
import com.drateno.sdk.share.constants.Yodo1SNSType;
import com.drateno.sdk.share.entry.ChannelShareInfo;
import com.drateno.server.GameServer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/** Yodo1Game.share and getYodo1Poster, from the game's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Yodo1GameShareTest {

    /** The game's share assets (assets/): the logo beside the QR code and the icon in its middle. */
    private static final String LOGO = "drateno_share_logo.png";
    private static final String ICON = "drateno_share_icon.png";
    private static final String INVITE_URL = "https://game.example/invite?code=42";
    /**
     * The values of three share types are summed into the single platform value that shareInfo
     * passes to setshareplatform.
     */
    private static final int THREE = Yodo1SNSType.Yodo1SNSTypeWeixinContacts.getValue()
            + Yodo1SNSType.Yodo1SNSTypeTencentQQ.getValue() + Yodo1SNSType.Yodo1SNSTypeSinaWeibo.getValue();

    private GameServer server;
    private GameActivity game;
    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty list.
     */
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
        // Static so that Yodo1AnalyticsTest can start the game the same way.
        android.app.Activity splash = Example.launch();
        // The consent dialog shows only while no consent is stored, so later starts in the same
        // JVM skip the presses.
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
        // Each callback becomes one line, for example "1 success Yodo1SNSTypeTencentQQ".
        Yodo1Game.share(game, info, (code, msg, type) -> results.add(code + " " + msg + " " + type));
    }

    /** What the game shares: a title, a line, the invite link, and for a poster its assets. */
    private static ChannelShareInfo shareInfo(int platforms) {
        ChannelShareInfo info = new ChannelShareInfo();
        info.setShareTitle("Drateno Quest");
        info.setShareDesc("Join me in Drateno Quest!");
        info.setShareUrl(INVITE_URL);
        info.setQrShareLogo(LOGO);
        info.setIconName(ICON);
        info.setQrText("Code 42");
        info.setshareplatform(platforms);
        return info;
    }

    /** The game saves a screenshot to share; returns its path. */
    private static String screenshot(Activity game) throws IOException {
        // A 1080 by 1920 ARGB bitmap filled blue with white text. It is written as a PNG under the
        // app's files dir, so the share code can load it by path.
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(Color.rgb(40, 90, 160));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(96);
        canvas.drawText("Level 3 cleared", 160, 960, paint);
        File file = new File(game.getFilesDir(), "screenshot.png");
        try (OutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The share types the dialog on top shows, by their names. */
    private static List<String> shownTypes() {
        // Idling first lets the dialog's posted layout run, so the grid has its children.
        ShadowLooper.idleMainLooper();
        List<String> names = new ArrayList<>();
        Dialog dialog = Example.dialog();
        // Walks the grid's child views in order and reads each child's name TextView.
        AdapterView<?> grid = dialog.getWindow().getDecorView().findViewById(RR.id(dialog.getContext(), "cashier_gv_btns_share"));
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(RR.id(grid.getContext(), "cashier_item_sharetype_name"))).getText().toString());
        }
        return names;
    }

    /** Taps the share type with the given name in the dialog on top. */
    private static void pick(String name) {
        ShadowLooper.idleMainLooper();
        View item = Example.find(Example.dialog().getWindow().getDecorView(), name);
        // Climbs from the matched text view to the grid cell, the view whose parent is the
        // AdapterView, because performItemClick needs that cell and its position.
        while (!(item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        AdapterView<?> grid = (AdapterView<?>) item.getParent();
        int position = grid.getPositionForView(item);
        // The click goes through the grid's item click listener as a tap would; idling afterwards
        // lets the callback run.
        grid.performItemClick(item, position, grid.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the close button of the share dialog on top. */
    private static void close() {
        ShadowLooper.idleMainLooper();
        Dialog dialog = Example.dialog();
        // Clicks cashier_btn_share_exit in the dialog on top; the idle after it lets the cancel
        // callback arrive.
        dialog.getWindow().getDecorView().findViewById(RR.id(dialog.getContext(), "cashier_btn_share_exit")).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The text of the QR code in the image, or null when none is found. */
    private static String qrText(InputStream in) throws IOException {
        BufferedImage image = ImageIO.read(in);
        // Row-major ARGB pixels with a scan width equal to the image width, the layout
        // RGBLuminanceSource expects.
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        try {
            // TRY_HARDER makes ZXing search more thoroughly, since the QR code sits inside a
            // larger poster.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels))),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (com.google.zxing.NotFoundException e) {
            // A missing QR code returns null, so callers can assert on the text instead of
            // catching an exception.
            return null;
        }
    }

    @Test
    public void aPickInTheDialogSharesTheTextWithThatApp() {
        share(shareInfo(THREE));
        // With the summed value the grid shows exactly these three types, in this order.
        assertEquals(Arrays.asList("WeChat", "QQ", "Sina Weibo"), shownTypes());

        pick("QQ");

        // The callback fires once, with code 1 and the QQ type.
        assertEquals(Arrays.asList("1 success Yodo1SNSTypeTencentQQ"), results);
        // Taking the next started intent removes it from the queue. It targets the app's package
        // as plain text, with the description and the URL joined by a newline.
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertEquals("text/plain", sent.getType());
        assertEquals("Join me in Drateno Quest!\n" + INVITE_URL, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void closingTheDialogCancels() {
        share(shareInfo(THREE));
        close();

        assertEquals(Arrays.asList("0 cancel Yodo1SNSTypeNone"), results);
        // A cancel gives code 0 with Yodo1SNSTypeNone and starts no activity.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void noPlatformAsked() {
        share(shareInfo(0));

        // With platform value 0 there is nothing to offer, so the callback gets code 2, the SDK's
        // message and a null type.
        assertEquals(Arrays.asList("2 没有可以用于分享的客户端平台 null"), results);
    }

    @Test
    public void aPosterShareHandsThePosterToTheAppThroughTheFileProvider() throws Exception {
        ChannelShareInfo info = shareInfo(Yodo1SNSType.Yodo1SNSTypeWeixinMoments.getValue());
        info.setImgPath(screenshot(game));
        // With one platform and a composite image needed, no pick is made: the poster is built
        // from the screenshot and sent straight away, so results already holds the success.
        info.setNeedCompositeImg(true);
        share(info);

        assertEquals(Arrays.asList("1 success Yodo1SNSTypeWeixinMoments"), results);
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The poster's URI uses the SDK's file provider authority; the test reads it back through
        // the same content resolver.
        assertEquals("com.drateno.suit.fileprovider", image.getAuthority());
        try (InputStream in = game.getContentResolver().openInputStream(image)) {
            // The decoded text equals the share URL, not the "Code 42" qrText, so the URL is what
            // the QR code encodes.
            assertEquals(INVITE_URL, qrText(in));
        }
    }

    @Test
    public void thePosterCarriesAQrCodeOfTheGivenText() throws Exception {
        // getYodo1Poster returns a file path. The QR code in the poster encodes the URL given as
        // its fifth argument.
        String path = Yodo1Game.getYodo1Poster(game, screenshot(game), LOGO,
                ICON, "https://game.example/p?id=7", "Code 7", Yodo1SNSType.Yodo1SNSTypeTencentQQ);

        try (InputStream in = new java.io.FileInputStream(path)) {
            assertEquals("https://game.example/p?id=7", qrText(in));
        }
    }

    @Test
    public void aPosterWhoseImageOrLogoCannotBeReadIsNull() throws Exception {
        File notAnImage = new File(game.getFilesDir(), "notes.png");
        try (OutputStream out = new FileOutputStream(notAnImage)) {
            out.write("not an image".getBytes("UTF-8"));
        }
        // A file whose bytes are not an image makes add2Bitmap return null rather than throw.
        assertNull(YBitmapUtils.add2Bitmap(game, notAnImage.getPath(), LOGO, ICON, INVITE_URL, "Code 42",
                Yodo1SNSType.Yodo1SNSTypeTencentQQ));
        // A logo asset that does not exist also gives null, even with a valid screenshot.
        assertNull(YBitmapUtils.add2Bitmap(game, screenshot(game), "no_such_logo.png", ICON, INVITE_URL, "Code 42",
                Yodo1SNSType.Yodo1SNSTypeTencentQQ));
    }
}
