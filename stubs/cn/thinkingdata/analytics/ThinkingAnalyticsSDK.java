/*
 * Stand-in for the ThinkingData analytics SDK (no jar of it is served): only the members that the
 * program calls. It sends nothing anywhere: it keeps each call it is sent, with the properties it
 * would have sent, in SENT, which the tests read.
 */
package cn.thinkingdata.analytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ThinkingAnalyticsSDK {

    public enum AutoTrackEventType { APP_START, APP_END, APP_CLICK, APP_VIEW_SCREEN, APP_CRASH, APP_INSTALL }

    /** Every call kept, as "appId call argument..." lines, in the order they came. */
    public static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());

    private static final Map<String, ThinkingAnalyticsSDK> INSTANCES = new HashMap<>();

    private final TDConfig config;
    private final String deviceId = UUID.randomUUID().toString();
    private final JSONObject superProperties = new JSONObject();
    private String distinctId = deviceId;

    protected ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = INSTANCES.get(config.getName());
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK(config);
            INSTANCES.put(config.getName(), sdk);
        }
        return sdk;
    }

    static synchronized ThinkingAnalyticsSDK instance(String name) {
        return INSTANCES.get(name);
    }

    /**
     * Ignored here; the SDK toggles its track log.
     */
    public static void enableTrackLog(boolean enable) {
    }

    protected void keep(String call, Object value) {
        SENT.add(config.getName() + " " + call + (value == null ? "" : " " + value));
    }

    public void setSuperProperties(JSONObject properties) {
        copy(properties, superProperties);
        keep("setSuperProperties", properties);
    }

    public void identify(String id) {
        distinctId = id;
        keep("identify", id);
    }

    /**
     * Only kept: unlike the SDK, no automatic events follow.
     */
    public void enableAutoTrack(List<AutoTrackEventType> types) {
        keep("enableAutoTrack", types);
    }

    public void enableThirdPartySharing(int types) {
        keep("enableThirdPartySharing", types);
    }

    /** Keeps the event with the super properties merged under its own, as the SDK would send it. */
    public void track(String eventName, JSONObject properties) {
        JSONObject event = new JSONObject();
        copy(superProperties, event);
        copy(properties, event);
        keep("track " + eventName, event);
    }

    public void user_set(JSONObject properties) {
        keep("user_set", properties);
    }

    /**
     * Only kept: later tracked events get no account id, as the SDK would add.
     */
    public void login(String accountId) {
        keep("login", accountId);
    }

    public void logout() {
        keep("logout", null);
    }

    public String getDistinctId() {
        return distinctId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    private static void copy(JSONObject from, JSONObject to) {
        if (from == null) {
            return;
        }
        try {
            for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
                String key = keys.next();
                to.put(key, from.get(key));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
