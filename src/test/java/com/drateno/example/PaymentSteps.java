/*
 * Test helpers for payment: a purchase listener that queues answers, a pause that keeps two pay
 * calls apart, and the player's steps at the cashier activity. Answers keeps every answer and
 * hands them out in order through a moving index. waitPayGate must run before each pay call, since
 * it both sleeps and records the time. cashier builds the activity the game started, and rows and
 * payWith then read and press its views. unityMessage searches the Unity message list from a given
 * index.
 */
package com.drateno.example;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drateno.android.sdk.callback.Yodo1PurchaseListener;
import com.drateno.android.sdk.constants.PayType;
import com.drateno.android.sdk.constants.ProductData;
import com.drateno.android.sdk.view.Yodo1PayActivity;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The payment tests' part of the game and the player: the game's purchase listener, the wait
 * between two purchases, and the player's steps at the cashier.
 */
public final class PaymentSteps {

    /** Yodo1Purchase.pay drops a call within 3 s of the last one it took. */
    private static final long PAY_GATE = 3100;
    /**
     * Time of the last gate passed, in milliseconds since the epoch; it is 0 until the first call
     * and, being static, is shared by all tests in the JVM.
     */
    private static long lastPay;

    private PaymentSteps() {
    }

    /** One answer the game's purchase listener got. */
    public static final class Answer {
        public final int code;
        public final String orderId;
        public final ProductData product;
        public final List<ProductData> products;
        public final PayType payType;

        Answer(int code, String orderId, ProductData product, List<ProductData> products, PayType payType) {
            this.code = code;
            this.orderId = orderId;
            this.product = product;
            this.products = products;
            this.payType = payType;
        }
    }

    /** The game's purchase listener: keeps each answer in the order it came. */
    public static final class Answers implements Yodo1PurchaseListener {
        private final List<Answer> answers = Collections.synchronizedList(new ArrayList<Answer>());
        /**
         * Index of the next answer to hand out; answers are kept rather than removed, so earlier
         * ones stay readable.
         */
        private int taken;

        /** The next answer not yet taken, once it has come. */
        public Answer next() {
            // Polls until an answer beyond index taken exists, then returns it and moves the index
            // on.
            Example.waitUntil(() -> answers.size() > taken);
            return answers.get(taken++);
        }

        /** Whether an answer came that is not yet taken. */
        public boolean pending() {
            return answers.size() > taken;
        }

        private void add(int code, String orderId, ProductData product, List<ProductData> products, PayType payType) {
            answers.add(new Answer(code, orderId, product, products, payType));
        }

        @Override
        public void purchased(int code, String orderId, ProductData product, PayType payType) {
            // Only purchase answers carry an order id, a product and a pay type; the other
            // callbacks fill products or nothing, and leave the rest null.
            add(code, orderId, product, null, payType);
        }

        @Override
        public void queryProductInfo(int code, List<ProductData> products) {
            add(code, null, null, products, null);
        }

        @Override
        public void queryMissOrder(int code, List<ProductData> products) {
            add(code, null, null, products, null);
        }

        @Override
        public void restorePurchased(int code, List<ProductData> products) {
            add(code, null, null, products, null);
        }

        @Override
        public void inAppVerifyPurchased(int code, List<ProductData> products) {
            add(code, null, null, products, null);
        }

        @Override
        public void querySubscriptions(int code, long serverTime, List<ProductData> subscriptions) {
            // serverTime is not kept; only the code and the subscriptions are recorded.
            add(code, null, null, subscriptions, null);
        }

        @Override
        public void sendGoods(int code, String message) {
            // The message text is dropped; only the code is recorded.
            add(code, null, null, null, null);
        }

        @Override
        public void sendGoodsFail(int code, String message) {
            add(code, null, null, null, null);
        }
    }

    /** Waits out Yodo1Purchase's gate between two pay calls, as a player would tap again later. */
    public static void waitPayGate() {
        // Time left until PAY_GATE has passed since the last stamp; for example, a last stamp at
        // 10_000 and now at 11_500 gives 1_600 ms to sleep.
        long wait = lastPay + PAY_GATE - System.currentTimeMillis();
        // On the first call lastPay is 0, so the full PAY_GATE is slept instead of the large
        // negative difference.
        if (lastPay == 0 || wait > 0) {
            try {
                Thread.sleep(lastPay == 0 ? PAY_GATE : wait);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Stamped after sleeping, so the next gate counts from just before the caller's pay call.
        lastPay = System.currentTimeMillis();
    }

    /** The cashier the game started last, on the screen, or null when it started none. */
    public static Yodo1PayActivity cashier(Activity game) {
        // Takes the intent off Robolectric's queue, so each cashier that is started is built only
        // once.
        Intent next = shadowOf(game).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        // setup() creates and resumes the cashier, and the zero idle runs what it posted, so its
        // rows exist.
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
            // Each row is a ViewGroup whose second child is the TextView with its name; another
            // row layout would break this cast.
            names.add(((TextView) ((ViewGroup) grid.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return names;
    }

    /** Chooses the row of that name and presses Pay. */
    public static void payWith(Yodo1PayActivity cashier, String row) {
        // Finds the view showing the row's name and goes up to its row, whose third child is the
        // RadioButton.
        ViewGroup line = (ViewGroup) Example.find(cashier.getWindow().getDecorView(), row).getParent();
        ((RadioButton) line.getChildAt(2)).performClick();
        // Idles so that the choice takes effect before Pay is pressed.
        Example.idle(Duration.ZERO);
        // The Pay button is found by its resource text rather than an id, so that label must match
        // what the cashier shows.
        Example.find(cashier.getWindow().getDecorView(), Example.text("drateno_string_cashier_pay_txt"))
                .performClick();
    }

    /** The first message to Unity's gameObject.method from index from of UnityPlayer.SENT on, once sent. */
    public static UnityPlayer.Message unityMessage(int from, String gameObject, String method) {
        // A one-element array, because the lambda can only write through an effectively final
        // holder.
        UnityPlayer.Message[] found = new UnityPlayer.Message[1];
        Example.waitUntil(() -> {
            // Each poll starts again at index from and stops at the first match, so the earliest
            // one wins; for example, with from 3 and matches at 4 and 6, the one at 4 is returned.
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
}
