/*
 * Stand-in for the older package of the ThinkingData analytics SDK (no jar of it is served): the
 * same stand-in as cn.thinkingdata.analytics, under the names that 004's Yodo1SensorHelper imports.
 */
package cn.thinkingdata.android;

import android.content.Context;

public class TDConfig extends cn.thinkingdata.analytics.TDConfig {

    private TDConfig(String appId, String serverUrl) {
        super(appId, serverUrl);
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(appId, serverUrl);
    }
}
