/*
 * Stand-in for the ThinkingData analytics SDK (no jar of it is served): only the members that the
 * program calls. See ThinkingAnalyticsSDK.SENT for what it keeps.
 */
package cn.thinkingdata.analytics;

public class TDAnalyticsAPI {

    /** The instance that TDAnalytics.init made for this name, or null. */
    public static ThinkingAnalyticsSDK getInstance(String name) {
        return ThinkingAnalyticsSDK.instance(name);
    }
}
