/*
 * Stand-in for the ThinkingData analytics SDK (no jar of it is served): only the members that the
 * program calls. It sends nothing anywhere; see ThinkingAnalyticsSDK.SENT.
 */
package cn.thinkingdata.analytics;

import android.content.Context;

public class TDConfig {

    public enum ModeEnum { NORMAL, DEBUG }

    private final String appId;
    private final String serverUrl;
    private ModeEnum mode = ModeEnum.NORMAL;

    protected TDConfig(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(appId, serverUrl);
    }

    /**
     * Ignored here; the SDK acts on this setting.
     */
    public void setTrackOldData(boolean trackOldData) {
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }

    /**
     * Ignored here too, unlike the SDK.
     */
    public void setMutiprocess(boolean mutiprocess) {
    }

    /** The instance name, by which TDAnalyticsAPI finds the instance again: the app id. */
    public String getName() {
        return appId;
    }

    @Override
    public String toString() {
        return appId + "@" + serverUrl + (mode == ModeEnum.DEBUG ? " (debug)" : "");
    }
}
