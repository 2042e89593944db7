package com.drateno.android.sdk.ops.payment;

import java.io.Serializable;
import java.util.List;

/**
 * The server's answer to the missed-orders query: its code and message, and the paid orders the
 * game has not yet received.
 */
public class QueryMissOrders implements Serializable {

    private int error_code;
    private String error;
    private List<MissOrder> data;

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public void setError(String error) {
        this.error = error;
    }

    public List<MissOrder> getData() {
        return data;
    }

    public void setData(List<MissOrder> data) {
        this.data = data;
    }

    public static class MissOrder implements Serializable {
        private String orderId;
        private String productId;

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
