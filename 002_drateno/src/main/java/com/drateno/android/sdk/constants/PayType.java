/*
 * Lists the payment methods with fixed numbers; val() returns the number, and the enum order
 * matches the ascending values.
 */
package com.drateno.android.sdk.constants;

/**
 * The ways a purchase can be paid. val() is the number the cashier screen and Unity use for it
 * (the same numbers as Yodo1PayActivity.Platform for WeChat and Alipay).
 */
public enum PayType {
    wechat(1),
    alipay(2),
    channel(3);

    private final int val;

    PayType(int val) {
        this.val = val;
    }

    public int val() {
        return val;
    }
}
