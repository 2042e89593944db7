/*
 * Stand-in for the older package of the ThinkingData analytics SDK (no jar of it is served): the
 * same stand-in as cn.thinkingdata.analytics, under the names that 004's Yodo1SensorHelper imports.
 * What it is sent is kept in cn.thinkingdata.analytics.ThinkingAnalyticsSDK.SENT.
 */
package cn.thinkingdata.android;

public class ThinkingAnalyticsSDK extends cn.thinkingdata.analytics.ThinkingAnalyticsSDK {

    private ThinkingAnalyticsSDK(TDConfig config) {
        super(config);
    }

    /**
     * Never reused here, unlike the SDK's one instance per app id.
     */
    public static ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        return new ThinkingAnalyticsSDK(config);
    }
}
