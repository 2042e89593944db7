/*
 * Holds analytics settings in one process-wide object that the game fills before the SDK starts.
 */
package com.drateno.android.dmp;

/**
 * Settings for the analytics adapters that the game passes in before the SDK starts (see
 * Yodo1Game.initWithConfig).
 */
public class Yodo1AnalyticsBuilder {

    private static Yodo1AnalyticsBuilder instance = null;

    /**
     * The game's own user id for AppsFlyer attribution. No adapter of this build binds it.
     */
    private String appsflyerCustomUserID;

    private Yodo1AnalyticsBuilder() {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards, so every caller
     * reads and writes the same settings.
     */
    public static Yodo1AnalyticsBuilder getInstance() {
        if (null == instance) {
            instance = new Yodo1AnalyticsBuilder();
        }
        return instance;
    }

    public void setAppsflyerCustomUserID(String appsflyerCustomUserID) {
        this.appsflyerCustomUserID = appsflyerCustomUserID;
    }
}
