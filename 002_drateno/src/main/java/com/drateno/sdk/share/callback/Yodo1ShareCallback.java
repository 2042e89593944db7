/*
 * Defines the callback through which a share reports its code, a message and the platform it
 * concerns.
 */
package com.drateno.sdk.share.callback;

import com.drateno.sdk.share.constants.Yodo1SNSType;

/**
 * Result of a share. code 1: the share was handed to the platform's app; 0: cancelled; 2: no
 * platform or client to share with (type may then be null).
 */
public interface Yodo1ShareCallback {

    void onResult(int code, String msg, Yodo1SNSType type);
}
