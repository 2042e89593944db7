/*
 * Holds the answer to a missed-order query: an error code and message, set through setError_code
 * and setError, and the list of missed orders, which is the only part that has a getter.
 */
package com.drateno.android.sdk.ops.payment;

import java.io.Serializable;
import java.util.List;

public class QueryMissOrders implements Serializable {
    private int code;
    private String message;
    private List<MissOrder> orders;

    public void setError_code(int code) {
        this.code = code;
    }

    public void setError(String message) {
        this.message = message;
    }

    public List<MissOrder> getData() {
        return orders;
    }

    public void setData(List<MissOrder> orders) {
        this.orders = orders;
    }

    /**
     * One missed order: the product that was bought and the order id it was paid under.
     */
    public static class MissOrder implements Serializable {
        private String productId;
        private String orderId;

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
    }
}
