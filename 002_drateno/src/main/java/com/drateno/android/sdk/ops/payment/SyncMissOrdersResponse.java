/*
 * Holds a server reply made of an integer error code, an error message and a nested pair of
 * order-id lists, with plain getters and setters. Because it is Serializable, every object it
 * holds, including the nested lists, must also be serializable.
 */
package com.drateno.android.sdk.ops.payment;

import java.io.Serializable;
import java.util.List;

public class SyncMissOrdersResponse implements Serializable{

    private int error_code;
    private String error;
    private DataPairs data;

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public DataPairs getData() {
        return data;
    }

    public void setData(DataPairs data) {
        this.data = data;
    }

    /**
     * Groups order ids into two lists by their state. Both lists stay null until their setters
     * run, so readers must check for null before iterating.
     */
    public static class DataPairs implements Serializable{
        private List<String> notExistOrders;
        private List<String> notPayOrders;

        public List<String> getNotExistOrders() {
            return notExistOrders;
        }

        public void setNotExistOrders(List<String> notExistOrders) {
            this.notExistOrders = notExistOrders;
        }

        public List<String> getNotPayOrders() {
            return notPayOrders;
        }

        public void setNotPayOrders(List<String> notPayOrders) {
            this.notPayOrders = notPayOrders;
        }
    }
}
