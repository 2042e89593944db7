/*
 * Stand-in for the ThinkingData analytics SDK (no jar of it is served): only the members that the
 * program calls. See ThinkingAnalyticsSDK.SENT for what it keeps.
 */
package cn.thinkingdata.analytics;

public class TDAnalytics {

    public static String getSDKVersion() {
        return "stand-in";
    }

    /**
     * Ignored; the real SDK toggles logging.
     */
    public static void enableLog(boolean enable) {
    }

    public static void init(TDConfig config) {
        ThinkingAnalyticsSDK.sharedInstance(config);
    }
}
