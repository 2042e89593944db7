package com.drateno.example;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drateno.android.sdk.callback.Yodo1PurchaseListener;
import com.drateno.android.sdk.constants.PayType;
import com.drateno.android.sdk.constants.ProductData;
import com.drateno.android.sdk.open.Yodo1Game;
import com.drateno.android.sdk.open.Yodo1Purchase;
import com.drateno.android.sdk.open.Yodo1UserCenter;
import com.drateno.android.sdk.unity.UnityYodo1Payment;
import com.drateno.android.sdk.view.Yodo1PayActivity;
import com.drateno.server.GameServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Payment: the products of the game's drateno_payinfo.xml, a purchase through the cashier (no
 * payment service stands behind the pay step, so it ends unpaid), a cancelled one, delivery and
 * missing orders, restore, subscriptions, verification, the activation code; then the same from a
 * Unity game (UnityYodo1Payment). Tests use its listener and helpers too.
 */
public final class PaymentJobs {

    /** Yodo1Purchase.pay drops a call within 3 s of the last one it took. */
    private static final long PAY_GATE = 3100;
    private static long lastPay;

    private PaymentJobs() {
    }

    /** One answer the game's purchase listener got. */
    public static final class Answer {
        public final String name;
        public final int code;
        public final String orderId;
        public final ProductData product;
        public final List<ProductData> products;
        public final PayType payType;
        public final String message;

        Answer(String name, int code, String orderId, ProductData product, List<ProductData> products,
               PayType payType, String message) {
            this.name = name;
            this.code = code;
            this.orderId = orderId;
            this.product = product;
            this.products = products;
            this.payType = payType;
            this.message = message;
        }

        @Override
        public String toString() {
            List<String> ids = new ArrayList<>();
            for (ProductData p : products != null ? products : Collections.<ProductData>emptyList()) {
                ids.add(p.getProductId() + (p.getOrderId() != null ? " order " + p.getOrderId() : ""));
            }
            return name + " code " + code + (orderId != null ? ", order " + orderId : "")
                    + (product != null ? ", product " + product.getProductId() : "")
                    + (products != null ? ", products " + ids : "")
                    + (payType != null ? ", pay type " + payType : "") + (message != null ? ", " + message : "");
        }
    }

    /** The game's purchase listener: keeps each answer in the order it came. */
    public static final class Answers implements Yodo1PurchaseListener {
        private final List<Answer> answers = Collections.synchronizedList(new ArrayList<Answer>());
        private int taken;

        /** The next answer not yet taken, once it has come. */
        public Answer next() {
            Example.waitUntil(() -> answers.size() > taken);
            return answers.get(taken++);
        }

        /** Whether an answer came that is not yet taken. */
        public boolean pending() {
            return answers.size() > taken;
        }

        private void add(String name, int code, String orderId, ProductData product, List<ProductData> products,
                         PayType payType, String message) {
            answers.add(new Answer(name, code, orderId, product, products, payType, message));
        }

        @Override
        public void purchased(int code, String orderId, ProductData product, PayType payType) {
            add("purchased", code, orderId, product, null, payType, null);
        }

        @Override
        public void queryProductInfo(int code, List<ProductData> products) {
            add("queryProductInfo", code, null, null, products, null, null);
        }

        @Override
        public void queryMissOrder(int code, List<ProductData> products) {
            add("queryMissOrder", code, null, null, products, null, null);
        }

        @Override
        public void restorePurchased(int code, List<ProductData> products) {
            add("restorePurchased", code, null, null, products, null, null);
        }

        @Override
        public void inAppVerifyPurchased(int code, List<ProductData> products) {
            add("inAppVerifyPurchased", code, null, null, products, null, null);
        }

        @Override
        public void querySubscriptions(int code, long serverTime, List<ProductData> subscriptions) {
            add("querySubscriptions", code, null, null, subscriptions, null, null);
        }

        @Override
        public void sendGoods(int code, String message) {
            add("sendGoods", code, null, null, null, null, message);
        }

        @Override
        public void sendGoodsFail(int code, String message) {
            add("sendGoodsFail", code, null, null, null, null, message);
        }
    }

    /** Waits out Yodo1Purchase's gate between two pay calls, as a player would tap again later. */
    public static void waitPayGate() {
        long wait = lastPay + PAY_GATE - System.currentTimeMillis();
        if (lastPay == 0 || wait > 0) {
            try {
                Thread.sleep(lastPay == 0 ? PAY_GATE : wait);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        lastPay = System.currentTimeMillis();
    }

    /** The cashier the game started last, on the screen, or null when it started none. */
    public static Yodo1PayActivity cashier(Activity game) {
        Intent next = shadowOf(game).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        Yodo1PayActivity cashier = Robolectric.buildActivity(Yodo1PayActivity.class, next).setup().get();
        Example.idle(Duration.ZERO);
        return cashier;
    }

    /** The names of the cashier's pay type rows, top to bottom. */
    public static List<String> rows(Yodo1PayActivity cashier) {
        List<String> names = new ArrayList<>();
        ViewGroup grid = cashier.findViewById(cashier.getResources().getIdentifier("cashier_gv_btns", "id",
                cashier.getPackageName()));
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) ((ViewGroup) grid.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return names;
    }

    /** Chooses the row of that name and presses Pay. */
    public static void payWith(Yodo1PayActivity cashier, String row) {
        ViewGroup line = (ViewGroup) Example.find(cashier.getWindow().getDecorView(), row).getParent();
        ((RadioButton) line.getChildAt(2)).performClick();
        Example.idle(Duration.ZERO);
        Example.find(cashier.getWindow().getDecorView(), Example.text("drateno_string_cashier_pay_txt"))
                .performClick();
    }

    /** The first message to Unity's gameObject.method from index from of UnityPlayer.SENT on, once sent. */
    public static UnityPlayer.Message unityMessage(int from, String gameObject, String method) {
        UnityPlayer.Message[] found = new UnityPlayer.Message[1];
        Example.waitUntil(() -> {
            for (int i = from; i < UnityPlayer.SENT.size() && found[0] == null; i++) {
                UnityPlayer.Message message = UnityPlayer.SENT.get(i);
                if (gameObject.equals(message.gameObject) && method.equals(message.methodName)) {
                    found[0] = message;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void run(GameActivity game, GameServer server) throws Exception {
        Answers answers = new Answers();
        Yodo1Purchase.init(answers);

        Yodo1Purchase.queryProducts(game);
        ExampleRunner.print("queryProducts", answers.next());
        Yodo1Purchase.queryProductsById(game, "no_ads");
        ExampleRunner.print("queryProductsById", answers.next());

        waitPayGate();
        Yodo1Purchase.pay(game, "coins_100");
        Yodo1PayActivity cashier = cashier(game);
        ExampleRunner.print("pay", "the cashier shows the rows " + rows(cashier) + "; the player pays with Alipay");
        payWith(cashier, "Alipay");
        Answer paid = answers.next();
        String order = paid.orderId;
        ExampleRunner.print("pay", paid + "; logged in by the pay's device login: " + Yodo1UserCenter.isLogin()
                + "; the server's order: paid " + server.payment.order(order).paid);
        Example.waitUntil(() -> server.payment.order(order).report != null);
        ExampleRunner.print("pay", "the status the SDK reported: " + server.payment.order(order).report);

        waitPayGate();
        Yodo1Purchase.pay(game, "no_ads");
        cashier(game).onBackPressed();
        ExampleRunner.print("pay, back press", answers.next());

        Yodo1Purchase.sendGoods(new String[]{order});
        ExampleRunner.print("sendGoods (unpaid order)", answers.next());
        Yodo1Purchase.sendGoodsFail(new String[]{order});
        ExampleRunner.print("sendGoodsFail", answers.next());
        // Only the runner's own call marks an order paid, as a payment service would.
        server.payment.markPaid(order);
        Yodo1Purchase.queryMissOrder(game);
        ExampleRunner.print("queryMissOrder (order " + order + " marked paid by the runner)", answers.next());
        Yodo1Purchase.sendGoods(new String[]{order});
        ExampleRunner.print("sendGoods", answers.next() + "; delivered: " + server.payment.order(order).delivered);

        ExampleRunner.print("restoreProduct", Yodo1Purchase.restoreProduct(game));
        Yodo1Purchase.querySubscriptions(game);
        Yodo1Purchase.inAppVerify(game);
        Example.idle(Duration.ofSeconds(1));
        ExampleRunner.print("querySubscriptions, inAppVerify",
                answers.pending() ? answers.next() : "no answer: the Drateno channel has no store");

        server.payment.addActivationCode(Example.gameKey(), "WELCOME-2026", new JSONObject().put("gold", 500),
                "500 gold to welcome you");
        for (String code : new String[]{"WELCOME-2026", "NOT-A-CODE"}) {
            List<String> result = new ArrayList<>();
            Yodo1Game.verifyActivationcode(code, (resultCode, errorCode, errorMsg, reward, rewardDes) ->
                    result.add(resultCode + " " + errorCode + " " + errorMsg + " " + reward + " " + rewardDes));
            Example.waitUntil(() -> !result.isEmpty());
            ExampleRunner.print("verifyActivationcode " + code, result.get(0));
        }

        UnityYodo1Payment.init();
        UnityYodo1Payment unity = new UnityYodo1Payment();
        int sent = UnityPlayer.SENT.size();
        unity.requestProductsDataById("coins_100", "Shop", "OnProducts");
        ExampleRunner.print("unity requestProductsDataById", unityMessage(sent, "Shop", "OnProducts"));
        waitPayGate();
        unity.purchase("coins_100", "Shop", "OnPurchase");
        payWith(cashier(game), "WeChat Pay");
        ExampleRunner.print("unity purchase", unityMessage(sent, "Shop", "OnPurchase"));
    }
}
