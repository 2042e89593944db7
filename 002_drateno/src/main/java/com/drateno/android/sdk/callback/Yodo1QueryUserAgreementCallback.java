package com.drateno.android.sdk.callback;

/**
 * Answer of the check whether the terms or the privacy policy changed since the user last agreed.
 */
public interface Yodo1QueryUserAgreementCallback {

    /**
     * @param hasUpdate true when the stored versions are missing or differ from the server's
     * @param limitAge  the age limit of the consent
     * @param term      link of the terms
     * @param privacy   link of the privacy policy
     */
    void onResult(boolean hasUpdate, int limitAge, String term, String privacy);
}
