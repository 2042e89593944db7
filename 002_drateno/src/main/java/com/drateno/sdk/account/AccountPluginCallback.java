/*
 * Declares the one method through which a Yodo1AccountPluginBase login reports its result, with an
 * error code beside the state.
 */
package com.drateno.sdk.account;

/**
 * Result of a third-party login plugin. state 1 is success (msg is then JSON with uid, token and
 * extra), 2 is cancel, any other value is failure.
 */
public interface AccountPluginCallback {

    void onResult(int state, int errorCode, String msg);
}
