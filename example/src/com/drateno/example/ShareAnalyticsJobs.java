package com.drateno.example;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drateno.android.dmp.AdapterAnalyzeBase;
import com.drateno.android.dmp.Yodo1AnalyticsAdapterFactory;
import com.drateno.android.sdk.kit.RR;
import com.drateno.android.sdk.open.Yodo1Analytics;
import com.drateno.android.sdk.open.Yodo1Game;
import com.drateno.android.sdk.open.Yodo1Purchase;
import com.drateno.android.sdk.view.Yodo1PayActivity;
import com.drateno.bridge.api.Yodo1BridgeUtils;
import com.drateno.android.sdk.unity.UnityYodo1Analytics;
import com.drateno.sdk.adapter.entity.User;
import com.drateno.sdk.share.constants.Yodo1SNSType;
import com.drateno.sdk.share.entry.ChannelShareInfo;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import cn.thinkingdata.analytics.ThinkingAnalyticsSDK;

import static org.robolectric.Shadows.shadowOf;

/**
 * Share (the share dialog, the poster with its QR code) and analytics (Yodo1Analytics and
 * UnityYodo1Analytics calls, the order events of a purchase), played as the game plays them. Each
 * analytics job prints what reached the ThinkingData stand-in.
 */
public final class ShareAnalyticsJobs {

    /** The game's share assets (assets/): the logo beside the QR code and the icon in its middle. */
    public static final String LOGO = "drateno_share_logo.png";
    public static final String ICON = "drateno_share_icon.png";
    public static final String INVITE_URL = "https://game.example/invite?code=42";

    private ShareAnalyticsJobs() {
    }

    static void run(GameActivity game) throws IOException {
        share(game);
        analytics(game);
        unity();
        purchase(game, "coins_100");
    }

    static void share(GameActivity game) throws IOException {
        List<String> results = new ArrayList<>();
        int platforms = Yodo1SNSType.Yodo1SNSTypeWeixinContacts.getValue() + Yodo1SNSType.Yodo1SNSTypeTencentQQ.getValue()
                + Yodo1SNSType.Yodo1SNSTypeSinaWeibo.getValue();
        Yodo1Game.share(game, shareInfo(platforms), (code, msg, type) -> results.add(code + " " + msg + " " + type));
        ExampleRunner.print("share", "dialog shows " + shownTypes());
        pick("QQ");
        ExampleRunner.print("share", "picked QQ: callback " + results + ", " + openedApp(game));

        results.clear();
        Yodo1Game.share(game, shareInfo(platforms), (code, msg, type) -> results.add(code + " " + msg + " " + type));
        close();
        ExampleRunner.print("share", "closed the dialog: callback " + results);

        results.clear();
        ChannelShareInfo poster = shareInfo(Yodo1SNSType.Yodo1SNSTypeWeixinMoments.getValue());
        poster.setImgPath(screenshot(game));
        poster.setNeedCompositeImg(true);
        Yodo1Game.share(game, poster, (code, msg, type) -> results.add(code + " " + msg + " " + type));
        ExampleRunner.print("share", "poster to Moments: callback " + results + ", " + openedApp(game));

        String path = Yodo1Game.getYodo1Poster(game, screenshot(game), LOGO, ICON, INVITE_URL, "Code 42",
                Yodo1SNSType.Yodo1SNSTypeTencentQQ);
        BufferedImage image = ImageIO.read(new File(path));
        try (InputStream in = new FileInputStream(path)) {
            ExampleRunner.print("getYodo1Poster", path + " (" + image.getWidth() + "x" + image.getHeight()
                    + "), its QR code reads: " + qrText(in));
        }
    }

    static void analytics(GameActivity game) {
        ExampleRunner.print("analytics", "adapters from analytics_code: "
                + Yodo1AnalyticsAdapterFactory.getInstance().getAdapters().keySet());
        job("onCustomEvent", () -> Yodo1Analytics.onCustomEvent(game, "level_start"));
        Map<String, Object> level = new HashMap<>();
        level.put("level", 3);
        level.put("win", true);
        job("onCustomEvent", () -> Yodo1Analytics.onCustomEvent("level_end", level));
        job("onCustomEventAppsflyer", () -> Yodo1Analytics.onCustomEventAppsflyer("af_level_achieved", level));
        job("onChargeRequest", () -> Yodo1Analytics.onChargeRequest("order-1", "coins_100", 6, "CNY", 100, 1));
        job("onChargeSuccess", () -> Yodo1Analytics.onChargeSuccess("order-1"));
        job("onChargeFail", () -> Yodo1Analytics.onChargeFail("order-2"));
        job("onPurchase", () -> Yodo1Analytics.onPurchase("sword", 2, 300));
        job("onValidateInAppPurchase", () -> Yodo1Analytics.onValidateInAppPurchase("key", "sig", "{}", "6", "CNY"));
        job("login", () -> Yodo1Analytics.login(User.getEntry("{\"playerId\":\"p1\",\"nickName\":\"Ann\",\"level\":3}")));
        job("logout", Yodo1Analytics::logout);

        Yodo1Analytics.setHasUserConsent(false);
        Yodo1Analytics.setAgeRestrictedUser(true);
        Yodo1Analytics.setDoNotSell(true);
        ExampleRunner.print("privacy", "consent " + Yodo1Analytics.isHasUserConsent() + ", age restricted "
                + Yodo1Analytics.isAgeRestrictedUser() + ", do not sell " + Yodo1Analytics.isDoNotSell()
                + "; the adapters hold " + adapterPrivacy());
        Yodo1Analytics.setHasUserConsent(true);
        Yodo1Analytics.setAgeRestrictedUser(false);
        Yodo1Analytics.setDoNotSell(false);
        ExampleRunner.print("privacy", "consent " + Yodo1Analytics.isHasUserConsent() + ", age restricted "
                + Yodo1Analytics.isAgeRestrictedUser() + ", do not sell " + Yodo1Analytics.isDoNotSell()
                + "; the adapters hold " + adapterPrivacy());
    }

    /** The analytics calls of a Unity game, on the module the bridge hands it. */
    static void unity() {
        UnityYodo1Analytics unity = (UnityYodo1Analytics) Yodo1BridgeUtils.analytics();
        job("Unity onCustomEvent", () -> unity.onCustomEvent("unity_start"));
        job("Unity onCustomEvent", () -> unity.onCustomEvent("unity_level", "{\"level\":5}"));
        job("Unity onCustomEventAppsflyer", () -> unity.onCustomEventAppsflyer("af_unity", "{\"level\":5}"));
        job("Unity login", () -> unity.login("{\"playerId\":\"u7\",\"level\":5}"));
        job("Unity onRechargeRequest", () -> unity.onRechargeRequest("order-u", "gems", 1, "USD", 10, 2));
        job("Unity onRechargeSuccess", () -> unity.onRechargeSuccess("order-u"));
        job("Unity onRechargeFail", () -> unity.onRechargeFail("order-v"));
        job("Unity validateInAppPurchase", () -> unity.validateInAppPurchase("key", "sig", "{}", "1", "USD"));
    }

    /** Buys a product with WeChat Pay and prints the order events that Yodo1Sensor sent. */
    static void purchase(Activity game, String productId) {
        ExampleRunner.print("purchase order events", orderEvents(game, productId));
    }

    /**
     * Taps buy, pays at the cashier if one opens, and returns the order events that reached the
     * stand-in (waiting up to 5 s for one).
     */
    public static List<String> orderEvents(Activity game, String productId) {
        int from = ThinkingAnalyticsSDK.SENT.size();
        PaymentJobs.waitPayGate();
        Yodo1Purchase.pay(game, productId);
        long end = System.currentTimeMillis() + 5000;
        List<String> events = new ArrayList<>();
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            Example.idle(java.time.Duration.ofMillis(200));
            Intent next = shadowOf(game).peekNextStartedActivity();
            if (next != null && Yodo1PayActivity.class.getName().equals(next.getComponent().getClassName())) {
                PaymentJobs.payWith(PaymentJobs.cashier(game), "WeChat Pay");
            } else if (next != null) {
                // Another screen that an earlier job started (the account screen): not this purchase's.
                shadowOf(game).getNextStartedActivity();
            }
            for (String line : since(from)) {
                if (line.contains(" track order_")) {
                    events.add(line);
                }
            }
        }
        return events;
    }

    private static void job(String name, Runnable call) {
        int from = ThinkingAnalyticsSDK.SENT.size();
        call.run();
        List<String> sent = since(from);
        ExampleRunner.print(name, sent.isEmpty() ? "reached the stand-in: nothing (no configured adapter passes this call on)"
                : "reached the stand-in: " + sent);
    }

    /** What the stand-in kept from the given index on. */
    public static List<String> since(int from) {
        synchronized (ThinkingAnalyticsSDK.SENT) {
            return new ArrayList<>(ThinkingAnalyticsSDK.SENT.subList(from, ThinkingAnalyticsSDK.SENT.size()));
        }
    }

    private static String adapterPrivacy() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, AdapterAnalyzeBase> adapter : Yodo1AnalyticsAdapterFactory.getInstance().getAdapters().entrySet()) {
            text.append(adapter.getKey()).append('=').append(adapter.getValue().getPrivacy()).append(' ');
        }
        return text.toString().trim();
    }

    /** What the game shares: a title, a line, the invite link, and for a poster its assets. */
    public static ChannelShareInfo shareInfo(int platforms) {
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
    public static String screenshot(Activity game) throws IOException {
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
    public static List<String> shownTypes() {
        ShadowLooper.idleMainLooper();
        List<String> names = new ArrayList<>();
        AdapterView<?> grid = grid();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(RR.id(grid.getContext(), "cashier_item_sharetype_name"))).getText().toString());
        }
        return names;
    }

    /** Taps the share type with the given name in the dialog on top. */
    public static void pick(String name) {
        ShadowLooper.idleMainLooper();
        View item = Example.find(Example.dialog().getWindow().getDecorView(), name);
        while (!(item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        AdapterView<?> grid = (AdapterView<?>) item.getParent();
        int position = grid.getPositionForView(item);
        grid.performItemClick(item, position, grid.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the close button of the share dialog on top. */
    public static void close() {
        ShadowLooper.idleMainLooper();
        Dialog dialog = Example.dialog();
        dialog.getWindow().getDecorView().findViewById(RR.id(dialog.getContext(), "cashier_btn_share_exit")).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static AdapterView<?> grid() {
        Dialog dialog = Example.dialog();
        return dialog.getWindow().getDecorView().findViewById(RR.id(dialog.getContext(), "cashier_gv_btns_share"));
    }

    /** What the share handed to the platform's app: its package, type, text and image. */
    private static String openedApp(Activity game) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        if (intent == null) {
            return "no app opened";
        }
        return "opened " + intent.getPackage() + " (" + intent.getType() + ") text \""
                + intent.getStringExtra(Intent.EXTRA_TEXT).replace("\n", " / ") + "\"" + (intent.hasExtra(Intent.EXTRA_STREAM)
                ? " image " + intent.getParcelableExtra(Intent.EXTRA_STREAM) : "");
    }

    /** The text of the QR code in the image, or null when none is found. */
    public static String qrText(InputStream in) throws IOException {
        BufferedImage image = ImageIO.read(in);
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels))),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (com.google.zxing.NotFoundException e) {
            return null;
        }
    }
}
