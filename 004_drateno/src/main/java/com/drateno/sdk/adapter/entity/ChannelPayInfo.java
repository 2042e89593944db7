/*
 * Carries one product or order between the SDK and its channels as a plain mutable bean. Each
 * field has a getter and a setter with no checks, so unset numbers stay 0 and unset texts stay
 * null. Java serialization copies every field, response included, when the object travels in an
 * Intent extra.
 */
package com.drateno.sdk.adapter.entity;

import java.io.Serializable;

/**
 * One product or order as the SDK and the channels exchange it: the product from the game's
 * product file, the order id from the server, the channel's product code (channelFid) and, after
 * the order is created, the server's answer (response). Serializable, because ProductData extends
 * it and travels in Intent extras.
 */
public class ChannelPayInfo implements Serializable {
    /**
     * Fixed at 1 so that adding fields keeps old serialized forms readable. Changing it makes
     * those forms fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String orderId;
    private String productId;
    private String channelFid;
    private String productName;
    private String productDesc;
    private double productPrice;
    private String priceDisplay;
    private String currency;
    private int coin;
    private double discount;
    /** 1 for a consumable product; other values for non-consumables and subscriptions. */
    private int isRepeated;
    /**
     * paytime and expiresTime are longs kept exactly as set; this class neither converts nor
     * compares them.
     */
    private long paytime;
    private long expiresTime;
    /**
     * Stays false until a channel sets it.
     */
    private boolean autoRenewing;
    private String extra;
    /**
     * The server's answer to order creation, as raw text. It is set after the order exists, so it
     * is null before that.
     */
    private String response;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getChannelFid() {
        return channelFid;
    }

    public void setChannelFid(String channelFid) {
        this.channelFid = channelFid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
    }

    public String getPriceDisplay() {
        return priceDisplay;
    }

    public void setPriceDisplay(String priceDisplay) {
        this.priceDisplay = priceDisplay;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    /**
     * Returns the int flag, not a boolean, despite the "is" prefix; compare it with 1 to find a
     * consumable.
     */
    public int isRepeated() {
        return isRepeated;
    }

    public void setIsRepeated(int isRepeated) {
        this.isRepeated = isRepeated;
    }

    public long getPaytime() {
        return paytime;
    }

    public void setPaytime(long paytime) {
        this.paytime = paytime;
    }

    public long getexpiresTime() {
        return expiresTime;
    }

    public void setexpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    @Override
    public String toString() {
        // Prints every field except response, so the server's answer never reaches logs that print
        // this object. Doubles print in Java form, for example 4.99 or 1.0E7.
        return "ChannelPayInfo{orderId=" + orderId + ", productId=" + productId + ", channelFid=" + channelFid
                + ", productName=" + productName + ", productDesc=" + productDesc + ", productPrice=" + productPrice
                + ", priceDisplay=" + priceDisplay + ", currency=" + currency + ", coin=" + coin
                + ", discount=" + discount + ", isRepeated=" + isRepeated + ", paytime=" + paytime
                + ", expiresTime=" + expiresTime + ", autoRenewing=" + autoRenewing + ", extra=" + extra + "}";
    }
}
