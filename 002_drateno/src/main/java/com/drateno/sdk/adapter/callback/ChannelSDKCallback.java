/*
 * Defines the single callback through which a channel adapter reports one outcome as a status, an
 * error code and a string.
 */
package com.drateno.sdk.adapter.callback;

/**
 * Result of a channel adapter call (exit, logout, pay, community, cloud load, achievement steps).
 * status 1 is success, 2 is cancel, any other value is failure; errorCode is the channel's own
 * code and params its extra data (JSON where the channel has any).
 */
public interface ChannelSDKCallback {

    void onResult(int status, int errorCode, String params);
}
