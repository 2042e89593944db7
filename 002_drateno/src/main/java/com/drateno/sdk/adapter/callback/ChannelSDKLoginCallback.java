/*
 * Defines the two ways a channel login can end: onLogin with three strings, or onFailed with a
 * code and a message.
 */
package com.drateno.sdk.adapter.callback;

/**
 * Result of a channel login. onLogin passes the channel's three result strings (for example token,
 * uid and extra), which the user center then exchanges for a session. onFailed code 1 is a cancel
 * and 101 asks for a device login instead.
 */
public interface ChannelSDKLoginCallback {

    void onLogin(String arg1, String arg2, String arg3);

    void onFailed(int errorCode, String errorMsg);
}
