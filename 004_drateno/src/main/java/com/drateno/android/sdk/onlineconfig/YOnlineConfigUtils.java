/*
 * Reads values from the online configuration kept by Yodo1OnlineConfig and manages a list of
 * key/value report fields that are copied into outgoing data objects. Report fields are stored in
 * YSharedPreferences under "report_fields" and cached in a static array. saveReportFields writes
 * both the stored copy and the cache. getReportFields loads the stored copy the first time it is
 * needed, and appendReportFields merges the fields into a caller's object. getConfigData chooses a
 * typed accessor from the runtime type of the default value.
 */
package com.drateno.android.sdk.onlineconfig;

import android.content.Context;
import android.text.TextUtils;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YSharedPreferences;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YOnlineConfigUtils {

    /**
     * Filled on the first getReportFields call and kept for the process; saveReportFields replaces
     * it with what it stores.
     */
    private static JSONArray reportFields;

    /**
     * The country-specific key wins. With param "rate" and locale country "US", "rate_US" is tried
     * first. If it is empty or the literal text "null", "rate" is used instead, and the result can
     * be "" when neither key exists.
     */
    public static String getYodo1OnlineConfigParams(String param) {
        YLog.i("[YOnlineConfigUtils]", "getYodo1OnlineConfigParams,key:" + param);
        String country = Locale.getDefault().getCountry();
        String configParams;
        String param_country = param + "_" + country;
        //priority country
        configParams = Yodo1OnlineConfig.getInstance().getConfigParam(param_country, "");
        if (TextUtils.isEmpty(configParams) || "null".equals(configParams)) {
            configParams = Yodo1OnlineConfig.getInstance().getConfigParam(param, "");
        }
        return configParams;
    }

    /**
     * A null config leaves both the preferences and the cache unchanged. A config without
     * "report_fields" stores "" and caches an empty array, so later reads do not go back to the
     * preferences.
     */
    public static void saveReportFields(Context context, JSONObject configObject) {
        if (configObject == null) {
            return;
        }
        JSONArray array = configObject.optJSONArray("report_fields");
        YSharedPreferences.put(context, "report_fields", array == null ? "" : array.toString());
        reportFields = array == null ? new JSONArray() : array;
    }

    /**
     * Any parse failure of the stored string, for example when it is empty, is logged and caches
     * an empty array. The failure is therefore not retried during this process.
     */
    public static JSONArray getReportFields(Context context) {
        if (reportFields != null) {
            return reportFields;
        }
        String json = YSharedPreferences.getString(context, "report_fields");
        try {
            reportFields = new JSONArray(json);
        } catch (Exception e) {
            YLog.e("[YOnlineConfigUtils]", e);
            reportFields = new JSONArray();
        }
        return reportFields;
    }

    /**
     * Each entry's "key" is put with its "value" into dataObject, replacing any existing mapping;
     * entries without a key are skipped. An entry that has a key but no value puts null, which
     * org.json treats as removing that key. An entry that is not an object throws, is logged, and
     * the loop continues.
     */
    public static void appendReportFields(Context context, JSONObject dataObject) {
        JSONArray array = getReportFields(context);
        if (array == null || array.length() == 0) {
            return;
        }
        if (dataObject == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject fieldObject = array.getJSONObject(i);
                String key = null, value = null;
                if (fieldObject.has("key")) {
                    key = fieldObject.getString("key");
                }
                if (fieldObject.has("value")) {
                    value = fieldObject.getString("value");
                }
                if (!TextUtils.isEmpty(key)) {
                    dataObject.put(key, value);
                }
            } catch (JSONException e) {
                YLog.i("[YOnlineConfigUtils]", e);
            }
        }
    }

    /**
     * defaultValue is returned only when no config object is available or reading it throws. Once
     * a config exists, a missing key yields the accessor's own fallback (false, "", 0, NaN, 0L or
     * null) rather than defaultValue.
     */
    public static <T> T getConfigData(Context context, String key, T defaultValue) {
        YLog.i("[YOnlineConfigUtils]", "getConfigData,key:" + key + " default:" + defaultValue);

        try {
            JSONObject config;
            if ((config = Yodo1OnlineConfig.getInstance().getOnlineConfigJson(context)) != null) {
                Object objectValue;
                if (defaultValue instanceof Boolean) {
                    objectValue = config.optBoolean(key);
                } else if (defaultValue instanceof String) {
                    objectValue = config.optString(key);
                } else if (defaultValue instanceof Integer) {
                    objectValue = config.optInt(key);
                } else if (defaultValue instanceof Double) {
                    objectValue = config.optDouble(key);
                } else if (defaultValue instanceof Long) {
                    objectValue = config.optLong(key);
                } else if (defaultValue instanceof JSONArray) {
                    objectValue = config.optJSONArray(key);
                } else if (defaultValue instanceof JSONObject) {
                    objectValue = config.optJSONObject(key);
                } else {
                    objectValue = config.opt(key);
                }
                YLog.i("[YOnlineConfigUtils]", "getConfigData,key:" + key + " default:" + objectValue);

                return (T) objectValue;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        YLog.i("[YOnlineConfigUtils]", "getConfigData,key:" + key + " default:" + defaultValue);

        return defaultValue;
    }

    public static <T> T getConfigData(String key, T defaultValue) {
        return getConfigData(Yodo1Builder.getInstance().getApplication(), key, defaultValue);
    }

}
