package com.drateno.android.sdk.ops.payment;

import java.io.Serializable;
import java.util.List;

public class MissingOrdersResult implements Serializable {
    private int code;
    private String message;
    private List<MissingOrder> orders;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<MissingOrder> getOrders() {
        return orders;
    }

    public void setOrders(List<MissingOrder> orders) {
        this.orders = orders;
    }

    public static class MissingOrder {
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
