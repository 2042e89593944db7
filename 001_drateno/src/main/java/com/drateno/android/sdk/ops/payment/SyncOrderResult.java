/*
 * Carries the code and message of an order-status sync, plus a SyncOrderData holding two lists of
 * order ids: those the server reports as not existing and those not paid. Only setters are
 * present; PaymentHelper fills the object and hands it to SyncOrderCallback.
 */
package com.drateno.android.sdk.ops.payment;

import java.io.Serializable;
import java.util.List;

public class SyncOrderResult implements Serializable {
    private int code;
    private String message;
    private SyncOrderData data;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(SyncOrderData data) {
        this.data = data;
    }

    public static class SyncOrderData implements Serializable {
        private List<String> notExistOrders;
        private List<String> notPayOrders;

        public void setNotExistOrders(List<String> notExistOrders) {
            this.notExistOrders = notExistOrders;
        }

        public void setNotPayOrders(List<String> notPayOrders) {
            this.notPayOrders = notPayOrders;
        }
    }
}
