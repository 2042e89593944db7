/*
 * Integer status codes for account operations. Codes 0, 1 and 2 mean failure, success and cancel,
 * with the same numbers as the purchase listener's codes, but 3 here is a plugin error rather than
 * a verification failure.
 */
package com.drateno.android.sdk.constants;

public class Yodo1ErrorCode {

    /**
     * Fail
     */
    public static final int ACCOUNT_ERROR_FAILED = 0;
    /**
     * Success
     */
    public static final int ACCOUNT_SUCCESS = 1;
    public static final int ACCOUNT_CANCEL = 2;

    /**
     * 插件错误
     */
    public static final int ACCOUNT_ERROR_PLUGIN_ERROR = 3;

    /**
     * 网络错误
     */
    public static final int ACCOUNT_ERROR_NETWORK_ERROR = 4;

    public static final int ACCOUNT_ERROR_OPS_ERROR = 11;

    /**
     * 没有登录
     */
    public static final int ACCOUNT_ERROR_NO_LOGIN = 12;

}
