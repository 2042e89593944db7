/*
 * Sets the defaults for each payment step a channel can take part in, and every default leaves the
 * SDK in charge. The hooks are of three kinds. pay itself reports through its callback. The need*
 * and get* queries steer the order flow around it. The *Callback and request methods return true
 * only when the channel takes over that step.
 */
package com.drateno.sdk.adapter.function;

import android.app.Activity;

import com.drateno.sdk.adapter.callback.ChannelSDKCallback;
import com.drateno.sdk.adapter.callback.ChannelSDKRequestProductCallback;
import com.drateno.sdk.adapter.entity.ChannelPayInfo;
import com.drateno.sdk.adapter.entity.User;

import org.w3c.dom.Element;

import java.util.List;

/**
 * The payment part of a channel. The pay helper creates the order on the server, then calls pay;
 * a channel with a payment service overrides pay and reports its outcome. The boolean *Callback
 * and request methods return true when the channel takes over that step; false leaves it to the
 * SDK.
 */
public abstract class PayAdapterBase {

    /**
     * Pays the order in payInfo (its order id and channel product id are set). There is no payment
     * service here, so the order stays unpaid: the callback reports a failure (status 0, error 0).
     */
    public void pay(Activity activity, ChannelPayInfo payInfo, Element payElement, String extra,
                    User user, ChannelSDKCallback callback) {
        // Calls back synchronously on the caller's thread, so a null callback throws here. An
        // override must not call super.pay, because that would also report this failure.
        callback.onResult(0, 0, "unpaid: the channel has no payment service");
    }

    /**
     * Whether a user must be logged in through the channel before paying.
     */
    public boolean needLogin(Activity activity) {
        // With the three defaults together, a payment needs a channel login, is confirmed by
        // polling, and is not treated as verified by the channel.
        return true;
    }

    /**
     * Whether a payment the channel reports as done is confirmed by polling the server.
     */
    public boolean needQueryOrder(Activity activity) {
        return true;
    }

    /**
     * Whether the channel has already verified the payment, so success is reported without asking
     * the server. When false (and no query is needed) the paid state is submitted to the server.
     */
    public boolean needVerifyOrder(Activity activity) {
        return false;
    }

    /**
     * The game type sent with orders and channel logins; empty keeps the SDK's own value.
     */
    public String getSdkMode(Activity activity) {
        return "";
    }

    /**
     * The channel version sent with orders and channel logins; empty keeps the SDK's own value.
     */
    public String getChannelVersion(Activity activity) {
        return "";
    }

    /**
     * Runtime permissions the channel payment needs; none by default.
     */
    public String[] getPayPermissions() {
        // Returns a new empty array rather than null, so callers can loop over it directly.
        return new String[0];
    }

    /**
     * Channel data sent as "extra" when the order is created; none by default.
     */
    public String createOrderExtra(ChannelPayInfo payInfo, User user) {
        // Returns an empty string rather than null, so it can be sent as a value without a null
        // check.
        return "";
    }

    /**
     * Called when creating the order failed. Returning true makes the helper pay anyway and pass
     * the channel's result straight to the game.
     */
    public boolean createOrderByOpsCallback(int opsResult, String msg, Activity activity, ChannelPayInfo payInfo,
                                            Element payElement, String extra, User user) {
        // payInfo, payElement, extra and user are the same values pay would receive, so an
        // override that returns true can call pay itself with them.
        return false;
    }

    /**
     * Called with the server's answer on the order status. Returning true means the channel reports
     * the result itself.
     */
    public boolean queryOrderByOpsCallback(int opsResult, String msg, Activity activity, ChannelPayInfo payInfo,
                                           Element payElement, String extra, User user) {
        return false;
    }

    /**
     * Asks the channel for its product data (names, prices). Returns false when the channel has
     * none; the products from the game's product file are then used.
     */
    public boolean requestProductInfo(Activity activity, List<Element> products,
                                      ChannelSDKRequestProductCallback callback) {
        // The default returns false without calling callback; only a true return promises a later
        // callback.
        return false;
    }

    /**
     * Works like requestProductInfo: a false return means no callback will come.
     */
    public boolean restorePurchases(Activity activity, List<Element> products,
                                    ChannelSDKRequestProductCallback callback) {
        return false;
    }

    public boolean querySubscriptions(Activity activity, List<Element> products,
                                      ChannelSDKRequestProductCallback callback) {
        return false;
    }

    public boolean inAppPurchasesVerify(Activity activity, List<Element> products,
                                        ChannelSDKRequestProductCallback callback) {
        return false;
    }

    /**
     * Asks the channel for paid orders that were never delivered. Returns false when the channel
     * cannot; the orders found by the server and the local records are then reported alone.
     */
    public boolean queryMissOrder(Activity activity, ChannelSDKRequestProductCallback callback) {
        // Also returns false without calling callback.
        return false;
    }
}
