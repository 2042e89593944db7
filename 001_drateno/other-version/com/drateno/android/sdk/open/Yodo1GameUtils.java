/*
 * Static helpers the game calls for device and app info, config values, locale, policy links, web
 * pages, the store review page and a key-value cache. Most methods read the current activity from
 * the Yodo1Builder singleton and pass it to kit or util classes, so their results depend on an
 * activity having been registered there first. The methods that launch an intent return without
 * doing anything when no activity is set. The two openWebPage overloads work together: the
 * overload that takes extras can fall back to the single-argument overload, which opens the URL in
 * an external app.
 */
package com.drateno.android.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.helper.PaymentHelper;
import com.drateno.android.sdk.kit.JsonUtils;
import com.drateno.android.sdk.kit.YAppUtils;
import com.drateno.android.sdk.kit.YCacheUtils;
import com.drateno.android.sdk.kit.YDeviceUtils;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YPropertiesUtils;
import com.drateno.android.sdk.kit.YSdkUtils;
import com.drateno.android.sdk.kit.YSharedPreferences;
import com.drateno.android.sdk.utils.LocaleUtils;
import com.drateno.android.sdk.utils.PolicyUrlUtils;
import com.drateno.android.sdk.view.Yodo1WebActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class Yodo1GameUtils {

    private static final String TAG = "[Yodo1GameUtils]";

    /**
     * @param context param
     *
     * @return value
     *
     * @description: Get device id
     */
    public static String getDeviceId(Context context) {
        YLog.i(TAG, "call Yodo1GameUtils getDeviceId ...");
        return YDeviceUtils.getDeviceId(context);
    }


    /**
     * @return value
     *
     * @description: Get UserID
     */
    public static String getUserId() {
        YLog.i(TAG, "call Yodo1GameUtils getUserId ...");
        // The user id is resolved by PaymentHelper against the current activity, so it can differ
        // before and after an activity is set.
        Activity activity = Yodo1Builder.getInstance().getActivity();
        return PaymentHelper.getInstance().getUserId(activity);
    }

    /**
     * @param preferenceKey config parameter key
     *
     * @return value
     */
    public static String getConfigParameter(String preferenceKey) {
        YLog.i(TAG, "call getConfigParameter key:" + preferenceKey);
        String value = YPropertiesUtils.getInstance().getBasicConfigValue(preferenceKey);
        // Values from the basic config take priority; manifest metadata read through the activity
        // is only consulted when that lookup is empty.
        if (TextUtils.isEmpty(value)) {
            Activity activity = Yodo1Builder.getInstance().getActivity();
            value = YAppUtils.getMetedataStr(activity, preferenceKey);
        }
        //Return "null" rather than null
        if (TextUtils.isEmpty(value)) {
            value = "null";
        }
        // Because of the fallback above, callers never get null or an empty string here and must
        // test for the text "null" instead.
        return value;
    }

    /**
     * @return Code of release channel
     */
    public static String getChannelCode() {
        Activity activity = Yodo1Builder.getInstance().getActivity();
        return YSdkUtils.getChannelCode(activity);
    }

    /**
     * @return publish channel code
     */
    public static String getPublishChannelCode() {
        Activity activity = Yodo1Builder.getInstance().getActivity();
        return YSdkUtils.getPublishCode(activity);
    }

    /**
     * @return Version_Name
     */
    public static String getVersionName() {
        Activity activity = Yodo1Builder.getInstance().getActivity();
        return YAppUtils.getVersionName(activity);
    }

    /**
     * @description: To open review page
     */
    public static void openReviewPage() {
        YLog.i(TAG, "call Yodo1GameUtils openReviewPage ...");
        Activity activity = Yodo1Builder.getInstance().getActivity();
        // Without an activity there is nothing to start the intent from, so the call is dropped
        // silently.
        if (null == activity) {
            return;
        }
        try {
            String packageName = YAppUtils.getPackageName(activity);
            Uri uri = Uri.parse("market://details?id=" + packageName);
            // Any installed store may handle the page; the game's own package cannot.
            Intent marketIntent = new Intent("android.intent.action.VIEW", uri);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(marketIntent);
        } catch (Exception e) {
            // startActivity throws when no installed app handles the market URI; that failure is
            // logged and swallowed instead of reaching the game.
            YLog.i(TAG, "openReviewPage", e);
        }
    }

    /**
     * @description: To get country code
     */
    public static String getCountryCode() {
        Activity activity = Yodo1Builder.getInstance().getActivity();
        String countryCode = YDeviceUtils.getCountryCode(activity);
        YLog.i(TAG, "call Yodo1GameUtils getCountryCode: " + countryCode);
        return countryCode;
    }

    /**
     * @param context Android Context
     * @param language Set local language
     *
     * @description: Set local language
     */
    public static void setLocalLanguage(Context context, String language) {
        YLog.i(TAG, "call Yodo1Game saveSelectLanguage ... : " + language);
        // The preference write and locale update happen only when the language actually differs,
        // so passing the current language again does nothing.
        if (LocaleUtils.isLocaleChanged(context, language)) {
            YSharedPreferences.put(context, "Yodo1LocalLanguage", language);
            LocaleUtils.updateLocale(context, language);
        }
    }

    /**
     * Get TermsLink
     */
    public static String getTermsLink() {
        Activity activity = Yodo1Builder.getInstance().getActivity();
        return PolicyUrlUtils.getUserTermsUrl(activity);
    }

    /**
     * Get PolicyLink
     */
    public static String getPolicyLink() {
        Activity activity = Yodo1Builder.getInstance().getActivity();
        return PolicyUrlUtils.getPrivacyUrl(activity);
    }

    /**
     * Get Children's Privacy
     */
    public static String getChildPrivacy() {
        Activity activity = Yodo1Builder.getInstance().getActivity();
        return PolicyUrlUtils.getChildPrivacyUrl(activity);
    }

    /***
     * @param url Open URL from internal webview
     * @param maps JSON object whose entries are passed as intent extras
     */
    public static void openWebPage(String url, String maps) {
        Activity activity = Yodo1Builder.getInstance().getActivity();
        YLog.i(TAG, "call Yodo1GameUtils openWebPage: " + url + " maps:" + maps);
        if (null == activity) {
            return;
        }
        //内部方式打开
        Intent webIntent = new Intent(activity, Yodo1WebActivity.class);
        // The url extra is set first, so a "url" key inside maps later replaces it in the loop
        // below.
        webIntent.putExtra("url", url);

        Map<String, String> extras = new HashMap<>();
        try {
            // Every value is converted with toString. For example, maps {"title":"Help","id":3}
            // becomes the extras title="Help" and id="3".
            JSONObject jsonObject = JsonUtils.toJSONObject(maps);
            Iterator<String> iterators = jsonObject.keys();
            while (iterators.hasNext()) {
                String key = iterators.next();
                extras.put(key, jsonObject.get(key).toString());
            }
        } catch (Exception e) {
            YLog.i(TAG, e);
            // If conversion throws and maps is exactly "1", the page opens externally instead of
            // in the web activity. Otherwise the error is only logged and the web activity opens
            // with just the extras collected so far.
            if ("1".equals(maps)) {
                openWebPage(url);
                return;
            }
        }
        Set<String> sets = extras.keySet();
        for (String key : sets) {
            String value = extras.get(key);
            webIntent.putExtra(key, value);
        }
        // No NEW_TASK flag is added here, unlike the external overload, because the intent is
        // started from the activity itself.
        activity.startActivity(webIntent);
    }

    /***
     * Open URL via external applications
     */
    public static void openWebPage(String url) {
        YLog.i(TAG, "call Yodo1GameUtils openWebPage ...");
        Activity activity = Yodo1Builder.getInstance().getActivity();
        if (null == activity) {
            return;
        }
        try {
            // A null or empty url skips the launch. For any other url, ACTION_VIEW lets the system
            // pick an app that handles the URI's scheme.
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            YLog.i(TAG, e);
        }
    }

    /***
     * Save key value pair
     *
     * @param key
     * @param value
     */
    public static void saveToNativeRuntime(final String key, final String value) {
        YLog.i(TAG, "call Yodo1GameUtils saveToNativeRuntime,key:" + key + " value:" + value);
        // Values are stored in the same YCacheUtils instance that getNativeRuntime reads, so a key
        // saved here can be read back there as a string.
        YCacheUtils.getInstance().put(key, value);
    }

    /***
     * Get value by key
     *
     * @param key
     */
    public static String getNativeRuntime(String key) {
        YLog.i(TAG, "call Yodo1GameUtils getNativeRuntime: " + key);
        String value = YCacheUtils.getInstance().getAsString(key);
        return value;
    }
}
