/*
 * Defines a result callback that carries a three-valued ResultCode and a message.
 */
package com.drateno.sdk.adapter.callback;

/**
 * Result reported to the game (account, cloud load, activation code). The int values of ResultCode
 * are the codes sent on to Unity.
 */
public interface Yodo1ResultCallback {

    enum ResultCode {
        Failed(0),
        Success(1),
        Cancel(2);

        private final int value;

        ResultCode(int value) {
            this.value = value;
        }

        /**
         * Returns the fixed code given to the constant, so reordering the constants does not
         * change it, as it would change ordinal().
         */
        public int value() {
            return value;
        }
    }

    void onResult(ResultCode resultCode, String msg);
}
