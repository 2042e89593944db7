/*
 * Declares the callback that reports a server call's outcome as a ResultCode plus a message, and
 * the numeric values those codes carry.
 */
package com.drateno.android.sdk.base;

/**
 * Result of a call to the game's servers (user center, orders, activation codes). The message is
 * usually the server's JSON answer, or an error text.
 */
public interface Yodo1OpsCallback {

    /**
     * value() is what the channel adapters receive as the int result of a server call; only 1
     * counts as success.
     */
    enum ResultCode {
        Success(1),
        Failed(0),
        Cancel(2),
        /** The order was paid on the channel but its status could not be confirmed (a missed order). */
        Payment_Omissive(3);

        /**
         * Each constant has its own fixed number, so a value() maps back to exactly one constant.
         */
        private final int value;

        ResultCode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    void onResult(ResultCode resultCode, String msg);
}
