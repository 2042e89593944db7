/*
 * Buys products through Yodo1Purchase against the local payment server and checks both the
 * listener's answer and the server's own order record. setUp starts the servers and the game,
 * clears the user so each payment starts logged out, and registers the shared Answers object as
 * the purchase listener. Each call's result is then taken with answers.next(). A payment opens the
 * Yodo1PayActivity cashier, whose rows the helpers pick by label, and the server's Payment keeps
 * each order's uid, channel code, price and report for the checks. Every pay in this file is
 * preceded by PaymentSteps.waitPayGate.
 */
package com.drateno.android.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.GridView;

import com.drateno.android.sdk.constants.PayType;
import com.drateno.android.sdk.ops.Yodo1OPSBuilder;
import com.drateno.android.sdk.ops.payment.QueryMissOrders;
import com.drateno.android.sdk.view.Yodo1CashierGridViewAdapter;
import com.drateno.android.sdk.view.Yodo1PayActivity;
import com.drateno.example.AccountSteps;
import com.drateno.example.Example;
import com.drateno.example.GameActivity;
import com.drateno.example.PaymentSteps;
import com.drateno.example.PaymentSteps.Answer;
import com.drateno.sdk.account.Yodo1OpsUser;
import com.drateno.server.GameServer;
import com.drateno.server.Payment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Yodo1PurchaseTest {

    private GameServer server;
    private GameActivity game;
    /**
     * Registered as the purchase listener in setUp. Tests take its answers with next() and use
     * pending() to check that none came.
     */
    private final PaymentSteps.Answers answers = new PaymentSteps.Answers();

    @Before
    public void setUp() throws Exception {
        server = Example.startServers("{}");
        game = Example.startGame().get();
        // Clearing the user makes a test's first payment log in before ordering, which
        // aPurchaseLogsIn... checks with isLogin.
        Yodo1OpsUser.getInstance().setUser(null);
        Yodo1Purchase.init(answers);
    }

    @After
    public void tearDown() {
        // Some tests switch channels; null restores the default for the next test.
        AccountSteps.useChannel(null);
        server.stop();
    }

    /** Buys the product through the cashier's row; returns the listener's answer. */
    private Answer buy(String productId, double discount, String row) {
        // The pay gate is waited for before pay, as everywhere in this file.
        PaymentSteps.waitPayGate();
        Yodo1Purchase.pay(game, productId, discount);
        // The cashier opened by pay is found and the row with this label is used to pay.
        PaymentSteps.payWith(PaymentSteps.cashier(game), row);
        // The answer arrives through the listener, and next() hands it back to the caller.
        return answers.next();
    }

    @Test
    public void aPurchaseLogsInOrdersThroughTheCashierAndEndsUnpaid() {
        PaymentSteps.waitPayGate();
        // No user is logged in yet, so this payment logs in by itself before ordering.
        Yodo1Purchase.pay(game, "coins_100");
        Yodo1PayActivity cashier = PaymentSteps.cashier(game);
        // The cashier lists WeChat Pay first, then Alipay.
        assertEquals(Arrays.asList("WeChat Pay", "Alipay"), PaymentSteps.rows(cashier));
        PaymentSteps.payWith(cashier, "Alipay");

        // The listener answers code 0 even though the order exists: it is created on the server
        // but not paid.
        Answer answer = answers.next();
        assertEquals(0, answer.code);
        assertEquals(PayType.alipay, answer.payType);
        assertEquals("coins_100", answer.product.getProductId());
        assertTrue(Yodo1UserCenter.isLogin());
        Payment.Order order = server.payment.order(answer.orderId);
        // The order belongs to the user the payment logged in, and its channel code follows the
        // chosen row.
        assertEquals(Yodo1UserCenter.getUser().getOpsUid(), order.uid);
        assertEquals("ALIPAY", order.channelCode);
        // The price of coins_100 reaches the server as the string "6.0".
        assertEquals("6.0", order.money);
        assertTrue(order.created && !order.paid);
        // The report is sent after the answer, so the test waits for it; it begins with 0 and
        // "unpaid".
        Example.waitUntil(() -> order.report != null);
        assertTrue(order.report.startsWith("0: unpaid"));
    }

    @Test
    public void theLoadingDialogOfALoggedInPlayersPaymentClosesWithIt() {
        // The first purchase logs the player in, and its answer is dropped.
        buy("coins_100", 0, "WeChat Pay");
        // Logged in, the payment shows its loading dialog on the cashier, which closes at Pay.
        Answer answer = buy("coins_100", 0, "Alipay");
        assertEquals(0, answer.code);
        // No dialog is left on screen once the logged-in payment ends.
        assertNull(Example.dialog());
    }

    @Test
    public void aRowReusedForAnotherPayTypeSelectsThatType() {
        PaymentSteps.waitPayGate();
        Yodo1Purchase.pay(game, "coins_100");
        Yodo1PayActivity cashier = PaymentSteps.cashier(game);
        GridView grid = cashier.findViewById(cashier.getResources().getIdentifier("cashier_gv_btns", "id",
                cashier.getPackageName()));
        // The grid scrolls: the WeChat Pay row is drawn again for Alipay, whose radio the player taps.
        ViewGroup row = (ViewGroup) grid.getAdapter().getView(1, grid.getChildAt(0), grid);
        // Child 2 of the row is its radio. Clicking it must select the type the row now shows, not
        // the type it was first drawn for.
        row.getChildAt(2).performClick();
        assertEquals(Yodo1PayActivity.Platform.ALIPAY, ((Yodo1CashierGridViewAdapter) grid.getAdapter()).getPayType());
        // Backing out afterwards cancels with code 2, so the selection alone starts no payment.
        cashier.onBackPressed();
        assertEquals(2, answers.next().code);
    }

    @Test
    public void backPressOnTheCashierCancels() {
        PaymentSteps.waitPayGate();
        Yodo1Purchase.pay(game, "no_ads");
        // Pressing back on the cashier ends the payment with code 2.
        PaymentSteps.cashier(game).onBackPressed();
        assertEquals(2, answers.next().code);
    }

    @Test
    public void anUnknownProductFailsWithoutTheCashier() {
        PaymentSteps.waitPayGate();
        // An id missing from the product file is answered at once with code 0, and no cashier
        // opens.
        Yodo1Purchase.pay(game, "no_such_product");
        assertEquals(0, answers.next().code);
        assertNull(PaymentSteps.cashier(game));
    }

    @Test
    public void aRefusedLoginEndsThePaymentWith205() {
        // Host 0 is pointed at a path the server doesn't serve, so the login is refused. The
        // payment then ends with 205, an empty order id and no user.
        Yodo1OPSBuilder.getInstance().setServerHost(0, server.url() + "/nowhere");
        Answer answer = buy("coins_100", 0, "WeChat Pay");
        assertEquals(205, answer.code);
        assertEquals("", answer.orderId);
        assertFalse(Yodo1UserCenter.isLogin());
    }

    @Test
    public void aChannelWithoutPayOrAccountAdapterLogsInByDeviceBeforeThePayment() {
        // Neither channel has the adapters, yet each payment logs in by device first and succeeds.
        for (String channel : Arrays.asList("LoginOnly", "WECHAT")) {
            AccountSteps.useChannel(channel);
            // The user is cleared on every pass, so the second channel logs in anew.
            Yodo1OpsUser.getInstance().setUser(null);
            Answer answer = buy("coins_100", 0, "WeChat Pay");
            assertEquals(0, answer.code);
            assertTrue(Yodo1UserCenter.isLogin());
            // The channel code follows the WeChat Pay row, not the channel set with useChannel.
            assertEquals("WECHAT", server.payment.order(answer.orderId).channelCode);
        }
    }

    @Test
    public void aRefusedOrderEndsThePaymentWith206AndIsReported() {
        // The discount brings the price to 0.00, which the server refuses.
        Answer answer = buy("coins_100", 0.0001, "WeChat Pay");
        // The refused order is answered with 206. It still has an id, but the server never marks
        // it created.
        assertEquals(206, answer.code);
        Payment.Order order = server.payment.order(answer.orderId);
        assertFalse(order.created);
        // The server's refusal reason reaches the report, which is sent after the answer.
        Example.waitUntil(() -> order.report != null);
        assertTrue(order.report.contains("the amount must be above 0"));
    }

    @Test
    public void productsComeFromTheGamesProductFile() {
        // queryProducts answers with code 1 and both products of the game's product file.
        Yodo1Purchase.queryProducts(game);
        Answer all = answers.next();
        assertEquals(1, all.code);
        assertEquals(2, all.products.size());

        Yodo1Purchase.queryProductsById(game, "no_ads");
        Answer one = answers.next();
        assertEquals(1, one.products.size());
        assertEquals("No Ads", one.products.get(0).getProductName());
        // The price comes back as a double, 12.0 for no_ads, and isRepeated is 0 for it.
        assertEquals(12.0, one.products.get(0).getProductPrice(), 0);
        assertEquals(0, one.products.get(0).isRepeated());

        Yodo1Purchase.queryProductsById(game, "no_such_product");
        // An unknown id answers with code 0.
        assertEquals(0, answers.next().code);
    }

    @Test
    public void onlyAnOrderMarkedPaidIsMissingAndDelivered() {
        // The purchase ends unpaid, so the order isn't listed as missing and sendGoods answers -1
        // for it.
        String order = buy("coins_100", 0, "WeChat Pay").orderId;
        Yodo1Purchase.queryMissOrder(game);
        assertEquals(0, answers.next().products.size());
        Yodo1Purchase.sendGoods(new String[]{order});
        assertEquals(-1, answers.next().code);

        // Once the server marks the order paid, it is listed as missing under its id. Delivering
        // it answers 1 and sets delivered, after which it is no longer listed.
        assertTrue(server.payment.markPaid(order));
        Yodo1Purchase.queryMissOrder(game);
        Answer missing = answers.next();
        assertEquals(1, missing.code);
        assertEquals(order, missing.products.get(0).getOrderId());
        Yodo1Purchase.sendGoods(new String[]{order});
        assertEquals(1, answers.next().code);
        assertTrue(server.payment.order(order).delivered);
        Yodo1Purchase.queryMissOrder(game);
        assertEquals(0, answers.next().products.size());
    }

    @Test
    public void aMissingOrdersResultSerializesWithItsOrders() throws Exception {
        // Built by hand, with no server involved.
        QueryMissOrders.MissOrder missOrder = new QueryMissOrders.MissOrder();
        missOrder.setOrderId("order-1");
        missOrder.setProductId("coins_100");
        QueryMissOrders result = new QueryMissOrders();
        result.setData(Arrays.asList(missOrder));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Java serialization throws NotSerializableException if QueryMissOrders or its MissOrder
        // entries aren't Serializable. Reading the object back checks that the order id survives.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(result);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            assertEquals("order-1", ((QueryMissOrders) in.readObject()).getData().get(0).getOrderId());
        }
    }

    @Test
    public void aFailedDeliveryIsReportedForAKnownOrder() {
        String order = buy("coins_100", 0, "WeChat Pay").orderId;
        // A known order's failed delivery answers 1 and sets deliveryFailed on the server; an
        // unknown id answers -1.
        Yodo1Purchase.sendGoodsFail(new String[]{order});
        assertEquals(1, answers.next().code);
        assertTrue(server.payment.order(order).deliveryFailed);
        Yodo1Purchase.sendGoodsFail(new String[]{"no_such_order"});
        assertEquals(-1, answers.next().code);
    }

    @Test
    public void theDratenoChannelHasNoStoreToRestoreQueryOrVerify() {
        // restoreProduct answers false directly.
        assertFalse(Yodo1Purchase.restoreProduct(game));
        Yodo1Purchase.querySubscriptions(game);
        Yodo1Purchase.inAppVerify(game);
        // The two calls are given a second of idle time, and still no answer arrives.
        Example.idle(Duration.ofSeconds(1));
        assertFalse(answers.pending());
    }
}
