/*
 * Declares the single callback that delivers the user's consent answer together with the age limit
 * and the document versions.
 */
package com.drateno.android.sdk.callback;

/**
 * Result of the user consent: whether it was accepted, the age the user gave, and the terms and
 * privacy links with their versions.
 */
public interface Yodo1UserContentCallback {

    void onResult(boolean open_switch, int age, int limitAge, String term, String term_version,
                  String privacy, String privacy_version);
}
