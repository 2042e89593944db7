/*
 * Holds an int constant for results that name no platform.
 */
package com.drateno.sdk.share.constants;

/**
 * Share type values reported to the game beside the Yodo1SNSType values. Unkown is the "snsType"
 * of a result that names no platform; it is an int like the platform values, and matches none of
 * them.
 */
public final class ShareType {

    public static final int Unkown = -1;

    /**
     * Private and empty, so the class is never instantiated.
     */
    private ShareType() {
    }
}
