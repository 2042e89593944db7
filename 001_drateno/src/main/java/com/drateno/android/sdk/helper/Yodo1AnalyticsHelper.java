/*
 * Routes the SDK's application and activity lifecycle callbacks, login, logout and profile
 * updates, purchase, validation and ad-revenue reports, and custom events to every analytics
 * adapter, and merges the adapters' device identifiers into one map. Activity creation first runs
 * a package gate. The gate parses online config, tests for an emulator and compares the package
 * name and an optional signature hash, then either stores the activity on Yodo1Builder or blocks
 * with a dialog. Privacy, event, UA-event and validation calls read that stored activity back, so
 * they depend on the gate or other code having set it. Charge and item reports are turned into
 * named events whose properties are the call's arguments.
 */
package com.drateno.android.sdk.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.drateno.android.dmp.AdapterAnalyzeBase;
import com.drateno.android.dmp.Yodo1AnalyticsAdapterFactory;
import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.kit.RR;
import com.drateno.android.sdk.kit.YAppUtils;
import com.drateno.android.sdk.kit.YEncodeUtil;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YPrivacy;
import com.drateno.android.sdk.kit.YPropertiesUtils;
import com.drateno.android.sdk.onlineconfig.YOnlineConfigUtils;
import com.drateno.android.sdk.open.Yodo1GameUtils;
import com.drateno.android.sdk.utils.PolicyUrlUtils;
import com.drateno.android.sdk.view.ConfirmDialog;
import com.drateno.sdk.adapter.entity.ChannelPayInfo;
import com.drateno.sdk.adapter.entity.User;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Fans each lifecycle and analytics call out to every adapter held by
 * Yodo1AnalyticsAdapterFactory. Every dispatcher follows the same rules. It fetches the current
 * adapter map on each call, skips entries whose adapter is null, and calls the adapters in the
 * map's iteration order. Apart from the singleton, the helper keeps no state of its own.
 */
public class Yodo1AnalyticsHelper {

    /**
     * Set only inside getInstance and never reassigned afterwards, so every caller shares one
     * helper for the life of the process.
     */
    private static Yodo1AnalyticsHelper instance;

    /**
     * Private so that getInstance is the only way to obtain the helper.
     */
    private Yodo1AnalyticsHelper() {

    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized Yodo1AnalyticsHelper getInstance() {
        // The check runs under the class lock, so a thread that waited for the lock sees the
        // instance the first thread stored and returns it.
        if (null == instance) {
            instance = new Yodo1AnalyticsHelper();
        }
        return instance;
    }

    /**
     * Called from Yodo1CoreHelper.onSplashCreate after the activity has been stored on
     * Yodo1Builder.
     */
    public void onSplashCreated(Activity activity) {
        // Adapters receive the splash activity passed in here, and nothing is read from
        // Yodo1Builder, so this works before any package check has stored an activity.
        Map<String, AdapterAnalyzeBase> adapters = Yodo1AnalyticsAdapterFactory.getInstance().getAdapters();
        Set<Map.Entry<String, AdapterAnalyzeBase>> set = adapters.entrySet();
        Iterator<Map.Entry<String, AdapterAnalyzeBase>> iterator = set.iterator();
        Map.Entry<String, AdapterAnalyzeBase> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (null != entry.getValue()) {
                entry.getValue().onSplashOnCreate(activity);
            }
        }
    }

    /**
     * Package gate run on activity creation. On a non-emulator with a matching package, it stores
     * the activity on Yodo1Builder. Otherwise that store is skipped and a two-button dialog is
     * shown instead. Later calls that read the builder's activity then still see whatever it held
     * before.
     */
    public void verifyPackage(final Activity activity) {
        // 包名验证
        JSONObject config = null;
        // An absent or empty value leaves config null without any parse attempt, so nothing is
        // logged in that case. Only a non-empty value that fails to parse reaches the catch below.
        String configStr = YOnlineConfigUtils.getYodo1OnlineConfigParams("sdk_verify_package_info");
        // A malformed config string is only logged. config stays null, which isPackageValid treats
        // as no restriction.
        try {
            if (TextUtils.isEmpty(configStr) == false) {
                config = new JSONObject(configStr);
            }
        } catch (Exception e) {
            YLog.i("[Yodo1AnalyticsHelper]", "sdk_verify_package_info set wrong.");
        }
        // 检查是否是模拟器
        // 检查包名是否一致
        if (isEmulator(activity) == false && isPackageValid(activity, config)) {
            // Reached only when isEmulator is false and isPackageValid is true. Because &&
            // short-circuits, the package and hash checks never run on a detected emulator.
            Yodo1Builder.getInstance().setActivity(activity);
        } else {
            // Copied into a final local so the anonymous click listener can read it.
            final JSONObject storeConfig = config;
            // The button labels are looked up by resource name through RR.string against the
            // activity. The message is a fixed escaped string passed through
            // PolicyUrlUtils.unescapeUnicode.
            new ConfirmDialog(activity)
                    .setMessage(PolicyUrlUtils.unescapeUnicode("\\u975e\\u6b63\\u7248\\u5546\\u5e97\\u6e38\\u620f\\u5305\\uff0c\\u8bf7\\u4e0b\\u8f7d\\u6b63\\u7248\\u6e38\\u620f\\u5305"))
                    .setPositiveButton(RR.string(activity, "drateno_string_agree"), new View.OnClickListener() {
                        // Agreeing only opens a web page. The activity is neither stored on
                        // Yodo1Builder nor finished, so this choice leaves the gate's outcome
                        // unchanged.
                        @Override
                        public void onClick(View v) {
                            // storeConfig is null both when the online value was empty and when it
                            // failed to parse, so this default is used in either case.
                            String link = "https://www.store.example/cn/mobile_game/";
                            if (storeConfig != null) {
                                // The config may replace the fallback link with "zh_store_link"; a
                                // config without that key keeps the default.
                                link = storeConfig.optString("zh_store_link", link);
                            }
                            // Whatever optString returned is passed to openWebPage as is,
                            // including an empty value if the config stores one under that key.
                            Yodo1GameUtils.openWebPage(link);
                        }
                    }).setNegativeButton(RR.string(activity, "drateno_string_disagree"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining finishes this activity; the dialog offers no path that continues
                    // into the app.
                    activity.finish();
                }
            }).show();
        }
    }


    /**
     * Splash-side counterpart of onNewIntent. The same activity and intent go to each adapter's
     * onSplashNewIntent instead of onActivityNewIntent.
     */
    public void onSplashNewIntent(Activity activity, Intent intent) {
        Map<String, AdapterAnalyzeBase> adapters = Yodo1AnalyticsAdapterFactory.getInstance().getAdapters();
        Set<Map.Entry<String, AdapterAnalyzeBase>> set = adapters.entrySet();
        Iterator<Map.Entry<String, AdapterAnalyzeBase>> iterator = set.iterator();
        Map.Entry<String, AdapterAnalyzeBase> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (null != entry.getValue()) {
                entry.getValue().onSplashNewIntent(activity, intent);
            }
        }
    }

    /**
     * Forwards a splash activity restart to each adapter's onSplashRestart, with the activity
     * given by the caller.
     */
    public void onSplashRestart(Activity activity) {
        Map<String, AdapterAnalyzeBase> adapters = Yodo1AnalyticsAdapterFactory.getInstance().getAdapters();
        Set<Map.Entry<String, AdapterAnalyzeBase>> set = adapters.entrySet();
        Iterator<Map.Entry<String, AdapterAnalyzeBase>> iterator = set.iterator();
        Map.Entry<String, AdapterAnalyzeBase> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (null != entry.getValue()) {
                entry.getValue().onSplashRestart(activity);
            }
        }
    }

    /**
     * The package gate runs before the adapters hear about the activity, so when the check passes
     * the activity is already on Yodo1Builder when onActivityCreate runs. The adapter loop runs
     * whatever the gate decided, even while its dialog is showing.
     */
    public void onActivityCreated(Activity activity) {
        // 包名验证
        this.verifyPackage(activity);

        Map<String, AdapterAnalyzeBase> adapters = Yodo1AnalyticsAdapterFactory.getInstance().getAdapters();
        Set<Map.Entry<String, AdapterAnalyzeBase>> set = adapters.entrySet();
        Iterator<Map.Entry<String, AdapterAnalyzeBase>> iterator = set.iterator();
        Map.Entry<String, AdapterAnalyzeBase> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (null != entry.getValue()) {
                entry.getValue().onActivityCreate(activity);
            }
        }
    }

    /**
     * Forwards onStart as onActivityStart with the caller's activity, not the one stored on
     * Yodo1Builder.
     */
    public void onActivityStarted(Activity activity) {
        Map<String, AdapterAnalyzeBase> adapters = Yodo1AnalyticsAdapterFactory.getInstance().getAdapters();
        Set<Map.Entry<String, AdapterAnalyzeBase>> set = adapters.entrySet();
        Iterator<Map.Entry<String, AdapterAnalyzeBase>> iterator = set.iterator();
        Map.Entry<String, AdapterAnalyzeBase> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (null != entry.getValue()) {
                entry.getValue().onActivityStart(activity);
            }
        }
    }

    /**
     * Forwards onResume as onActivityResume, using the caller's activity.
     */
    public void onActivityResumed(Activity activity) {
        Map<String, AdapterAnalyzeBase> adapters = Yodo1AnalyticsAdapterFactory.getInstance().getAdapters();
        Set<Map.Entry<String, AdapterAnalyzeBase>> set = adapters.entrySet();
        Iterator<Map.Entry<String, AdapterAnalyzeBase>> iterator = set.iterator();
        Map.Entry<String, AdapterAnalyzeBase> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (null != entry.getValue()) {
                entry.getValue().onActivityResume(activity);
            }
        }
    }

    /**
     * Restart is forwarded separately from start. Each adapter gets onActivityRestart only when
     * the caller invokes this method.
     */
    public void onActivityRestart(Activity activity) {
        Map<String, AdapterAnalyzeBase> adapters = Yodo1AnalyticsAdapterFactory.getInstance().getAdapters();
        Set<Map.Entry<String, AdapterAnalyzeBase>> set = adapters.entrySet();
        Iterator<Map.Entry<String, AdapterAnalyzeBase>> iterator = set.iterator();
        Map.Entry<String, AdapterAnalyzeBase> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (null != entry.getValue()) {
                entry.getValue().onActivityRestart(activity);
            }
        }
    }

    public void onActivityPaused(Activity activity) {
        // Pause is the only activity lifecycle dispatch here that logs, at verbose level and with
        // the activity's simple class name.
        YLog.v("[Yodo1AnalyticsHelper]", "onActivityPaused " + activity.getClass().getSimpleName());

        Map<String, AdapterAnalyzeBase> adapters = Yodo1AnalyticsAdapterFactory.getInstance().getAdapters();
        Set<Map.Entry<String, AdapterAnalyzeBase>> set = adapters.entrySet();
        Iterator<Map.Entry<String, AdapterAnalyzeBase>> iterator = set.iterator();
        Map.Entry<String, AdapterAnalyzeBase> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (null != entry.getValue()) {
                entry.getValue().onActivityPause(activity);
            }
        }
    }

    /**
     * Forwards onStop as onActivityStop. The helper itself does nothing else on stop.
     */
    public void onActivityStopped(Activity activity) {
        Map<String, AdapterAnalyzeBase> adapters = Yodo1AnalyticsAdapterFactory.getInstance().getAdapters();
        Set<Map.Entry<String, AdapterAnalyzeBase>> set = adapters.entrySet();
        Iterator<Map.Entry<String, AdapterAnalyzeBase>> iterator = set.iterator();
        Map.Entry<String, AdapterAnalyzeBase> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (null != entry.getValue()) {
                entry.getValue().onActivityStop(activity);
            }
        }
    }

    /**
     * requestCode, resultCode and intent reach every adapter unchanged, so each adapter has to
     * ignore results it did not request.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        Map<String, AdapterAnalyzeBase> adapters = Yodo1AnalyticsAdapterFactory.getInstance().getAdapters();
        Set<Map.Entry<String, AdapterAnalyzeBase>> set = adapters.entrySet();
        Iterator<Map.Entry<String, AdapterAnalyzeBase>> iterator = set.iterator();
        Map.Entry<String, AdapterAnalyzeBase> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (null != entry.getValue()) {
                entry.getValue().onActivityResult(activity, requestCode, resultCode, intent);
            }
        }
    }

    /**
     * The helper does not touch Yodo1Builder here. Any activity stored there stays until
     * setActivity replaces it.
     */
    public void onActivityDestroyed(Activity activity) {
        Map<String, AdapterAnalyzeBase> adapters = Yodo1AnalyticsAdapterFactory.getInstance().getAdapters();
        Set<Map.Entry<String, AdapterAnalyzeBase>> set = adapters.entrySet();
        Iterator<Map.Entry<String, AdapterAnalyzeBase>> iterator = set.iterator();
        Map.Entry<String, AdapterAnalyzeBase> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (null != entry.getValue()) {
                entry.getValue().onActivityDestroy(activity);
            }
        }
    }

    /**
     * Non-splash counterpart of onSplashNewIntent. The intent goes to each adapter's
     * onActivityNewIntent.
     */
    public void onNewIntent(Activity activity, Intent intent) {
        Map<String, AdapterAnalyzeBase> adapters = Yodo1AnalyticsAdapterFactory.getInstance().getAdapters();
        Set<Map.Entry<String, AdapterAnalyzeBase>> set = adapters.entrySet();
        Iterator<Map.Entry<String, AdapterAnalyzeBase>> iterator = set.iterator();
        Map.Entry<String, AdapterAnalyzeBase> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (null != entry.getValue()) {
                entry.getValue().onActivityNewIntent(activity, intent);
            }
        }
    }

    /**
     * Takes the Application rather than an activity, so adapters can be reached before any
     * activity exists. Unlike onActivityCreated, no package check runs here.
     */
    public void onApplicationCreate(Application application) {
        Map<String, AdapterAnalyzeBase> adapters = Yodo1AnalyticsAdapterFactory.getInstance().getAdapters();
        Set<Map.Entry<String, AdapterAnalyzeBase>> set = adapters.entrySet();
        Iterator<Map.Entry<String, AdapterAnalyzeBase>> iterator = set.iterator();
        Map.Entry<String, AdapterAnalyzeBase> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (null != entry.getValue()) {
                entry.getValue().onApplicationCreate(application);
            }
        }
    }

    /**
     * Like event, onEventAppsflyer and onValidateInAppPurchase, this passes the activity stored on
     * Yodo1Builder, not one from the caller. It therefore depends on initSdk or a passing package
     * check having set that activity.
     */
    public void setPrivacy(YPrivacy privacy) {
        YLog.i("[Yodo1AnalyticsHelper]", " setPrivacy call ...");
        Map<String, AdapterAnalyzeBase> adapters = Yodo1AnalyticsAdapterFactory.getInstance().getAdapters();
        Set<Map.Entry<String, AdapterAnalyzeBase>> set = adapters.entrySet();
        Iterator<Map.Entry<String, AdapterAnalyzeBase>> iterator = set.iterator();
        Map.Entry<String, AdapterAnalyzeBase> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (null != entry.getValue()) {
                // The stored activity is fetched again for each adapter rather than once before
                // the loop, so every adapter gets the value current at its turn.
                entry.getValue().setPrivacy(privacy, Yodo1Builder.getInstance().getActivity());
            }
        }
    }

    /**
     * Every event goes out with the final flag set to true. The parameters map is cast to HashMap,
     * so callers must pass a HashMap, or a subclass of it, or null.
     */
    public void event(String eventName, Map<String, Object> parameters) {
        YLog.i("[Yodo1AnalyticsHelper]", "event call ...");
        Map<String, AdapterAnalyzeBase> adapters = Yodo1AnalyticsAdapterFactory.getInstance().getAdapters();
        Set<Map.Entry<String, AdapterAnalyzeBase>> set = adapters.entrySet();
        Iterator<Map.Entry<String, AdapterAnalyzeBase>> iterator = set.iterator();
        Map.Entry<String, AdapterAnalyzeBase> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (null != entry.getValue()) {
                entry.getValue().onEvent(Yodo1Builder.getInstance().getActivity(), eventName, (HashMap<String, Object>) parameters, true);
            }
        }
    }

    /**
     * The context is not used: like every event, this one goes out with the activity stored on
     * Yodo1Builder.
     */
    public void event(Context context, String eventName) {
        // Passes a null map, which the HashMap cast in the two-argument event lets through, so
        // adapters receive a null parameter map.
        event(eventName, null);
    }

    /**
     * The adapters have no charge or item callbacks, so the next four calls reach them as events
     * named after the call, with its arguments as properties.
     */
    public void onChargeRequest(String orderId, String itemId, double currencyAmount, String currencyType,
                                double virtualCurrencyAmount, int paymentType) {
        // Numeric arguments are autoboxed into the map, so adapters see Double and Integer values.
        // For example, currencyAmount 6.0 and paymentType 1 arrive as Double 6.0 and Integer 1.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderId);
        params.put("itemId", itemId);
        params.put("currencyAmount", currencyAmount);
        params.put("currencyType", currencyType);
        params.put("virtualCurrencyAmount", virtualCurrencyAmount);
        params.put("paymentType", paymentType);
        event("onChargeRequest", params);
    }

    /**
     * A success carries only the orderId. Matching it to its onChargeRequest relies on the same
     * orderId being used.
     */
    public void onChargeSuccess(String orderId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderId);
        event("onChargeSuccess", params);
    }

    /**
     * Sent under the event name onChargeFail, with the orderId as its only property.
     */
    public void onChargeFail(String orderId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderId);
        event("onChargeFail", params);
    }

    /**
     * Unlike the three charge calls, the event name sent here differs from the method name: it
     * goes out as onPurchase. buyNum arrives as an Integer and gamecoin as a Double.
     */
    public void onPurchanse(String itemId, int buyNum, double gamecoin) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("itemId", itemId);
        params.put("buyNum", buyNum);
        params.put("gamecoin", gamecoin);
        event("onPurchase", params);
    }

    /**
     * The User object goes to every adapter as is. The two login overloads reach different adapter
     * methods.
     */
    public void login(User user) {
        YLog.i("[Yodo1AnalyticsHelper]", "login call ...");
        Map<String, AdapterAnalyzeBase> adapters = Yodo1AnalyticsAdapterFactory.getInstance().getAdapters();
        Set<Map.Entry<String, AdapterAnalyzeBase>> set = adapters.entrySet();
        Iterator<Map.Entry<String, AdapterAnalyzeBase>> iterator = set.iterator();
        Map.Entry<String, AdapterAnalyzeBase> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (null != entry.getValue()) {
                entry.getValue().login(user);
            }
        }
    }

    /**
     * For callers that have only an id and a flag saying whether the account was registered. Both
     * go to the adapter's two-argument login.
     */
    public void login(String userId, boolean registered) {
        YLog.i("[Yodo1AnalyticsHelper]", "login call ...");
        Map<String, AdapterAnalyzeBase> adapters = Yodo1AnalyticsAdapterFactory.getInstance().getAdapters();
        Set<Map.Entry<String, AdapterAnalyzeBase>> set = adapters.entrySet();
        Iterator<Map.Entry<String, AdapterAnalyzeBase>> iterator = set.iterator();
        Map.Entry<String, AdapterAnalyzeBase> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (null != entry.getValue()) {
                entry.getValue().login(userId, registered);
            }
        }
    }

    /**
     * Every adapter's logout receives the constant true, and callers cannot choose another value.
     */
    public void logout() {
        YLog.i("[Yodo1AnalyticsHelper]", "logout call ...");

        Map<String, AdapterAnalyzeBase> adapters = Yodo1AnalyticsAdapterFactory.getInstance().getAdapters();
        Set<Map.Entry<String, AdapterAnalyzeBase>> set = adapters.entrySet();
        Iterator<Map.Entry<String, AdapterAnalyzeBase>> iterator = set.iterator();
        Map.Entry<String, AdapterAnalyzeBase> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (null != entry.getValue()) {
                entry.getValue().logout(true);
            }
        }
    }

    /**
     * Unlike event, this passes the caller's context through, with profileMap and isOnce
     * unchanged, to each adapter's userSet.
     */
    public void userSet(Context context, HashMap<String, Object> profileMap, boolean isOnce) {
        YLog.i("[Yodo1AnalyticsHelper]", "userSet call ...");

        Map<String, AdapterAnalyzeBase> adapters = Yodo1AnalyticsAdapterFactory.getInstance().getAdapters();
        Set<Map.Entry<String, AdapterAnalyzeBase>> set = adapters.entrySet();
        Iterator<Map.Entry<String, AdapterAnalyzeBase>> iterator = set.iterator();
        Map.Entry<String, AdapterAnalyzeBase> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (null != entry.getValue()) {
                entry.getValue().userSet(context, profileMap, isOnce);
            }
        }
    }

    /**
     * All revenue fields, including estimatedCpm, reach every adapter unchanged; nothing is
     * validated or converted here.
     */
    public void onAdRevenue(Context context, String channel, String adType, double estimatedCpm, String countryCode, String unit, String unitName, Map<String, String> extras) {
        YLog.i("[Yodo1AnalyticsHelper]", "onAdRevenue call ...");

        Map<String, AdapterAnalyzeBase> adapters = Yodo1AnalyticsAdapterFactory.getInstance().getAdapters();
        Set<Map.Entry<String, AdapterAnalyzeBase>> set = adapters.entrySet();
        Iterator<Map.Entry<String, AdapterAnalyzeBase>> iterator = set.iterator();
        Map.Entry<String, AdapterAnalyzeBase> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (null != entry.getValue()) {
                entry.getValue().onAdRevenue(context, channel, adType, estimatedCpm, countryCode, unit, unitName, extras);
            }
        }
    }

    /**
     * ChannelPayInfo and extras go to each adapter's typed onPurchase. This path sends no named
     * event, unlike onPurchanse.
     */
    public void onPurchase(Context context, ChannelPayInfo payInfo, Map<String, String> extras) {
        YLog.i("[Yodo1AnalyticsHelper]", "onPurchase call ...");

        Map<String, AdapterAnalyzeBase> adapters = Yodo1AnalyticsAdapterFactory.getInstance().getAdapters();
        Set<Map.Entry<String, AdapterAnalyzeBase>> set = adapters.entrySet();
        Iterator<Map.Entry<String, AdapterAnalyzeBase>> iterator = set.iterator();
        Map.Entry<String, AdapterAnalyzeBase> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            // Here the entry itself is checked as well as its value; most other dispatchers check
            // only the value.
            if (null == entry) {
                continue;
            }
            if (null != entry.getValue()) {
                entry.getValue().onPurchase(context, payInfo, extras);
            }
        }
    }

    /**
     * Each adapter receives this call as onEventUA, which the log tag names. eventInfos is cast to
     * HashMap as in event, so the same argument rule applies.
     */
    public void onEventAppsflyer(String eventName, Map<String, Object> eventInfos) {
        YLog.i("[Yodo1AnalyticsHelper]", "onEventUA call ...");

        Map<String, AdapterAnalyzeBase> adapters = Yodo1AnalyticsAdapterFactory.getInstance().getAdapters();
        Set<Map.Entry<String, AdapterAnalyzeBase>> set = adapters.entrySet();
        Iterator<Map.Entry<String, AdapterAnalyzeBase>> iterator = set.iterator();
        Map.Entry<String, AdapterAnalyzeBase> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (null == entry) {
                continue;
            }
            if (null != entry.getValue()) {
                // The stored activity is fetched per adapter, as in setPrivacy.
                entry.getValue().onEventUA(Yodo1Builder.getInstance().getActivity(), eventName, (HashMap<String, Object>) eventInfos);
            }
        }
    }

    /**
     * The key, signature, purchase data, price, currency and passThroughParams all reach each
     * adapter unchanged, together with the activity stored on Yodo1Builder. Nothing is verified
     * here.
     */
    public void onValidateInAppPurchase(String publicKey, String signature, String purchaseData, String price, String currency,
                                         HashMap<String, String> passThroughParams) {
        YLog.i("[Yodo1AnalyticsHelper]", "onValidateInAppPurchase call ...");

        Map<String, AdapterAnalyzeBase> adapters = Yodo1AnalyticsAdapterFactory.getInstance().getAdapters();
        Set<Map.Entry<String, AdapterAnalyzeBase>> set = adapters.entrySet();
        Iterator<Map.Entry<String, AdapterAnalyzeBase>> iterator = set.iterator();
        Map.Entry<String, AdapterAnalyzeBase> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (null != entry.getValue()) {
                entry.getValue().onValidateInAppPurchase(Yodo1Builder.getInstance().getActivity(), publicKey, signature, purchaseData, price, currency, passThroughParams);
            }
        }
    }

    /**
     * Merges the identifier maps of all adapters into one new map. Adapters that return null are
     * skipped. If two adapters report the same key, the one iterated later overwrites the earlier
     * value. With no adapters the result is an empty map, not null.
     */
    public Map<String, String> getDeviceIdentifiers(boolean forIdfa) {
        // A new map is built on each call, so the caller owns the result and changing it does not
        // alter any adapter's map.
        Map<String, String> result = new HashMap<String, String>();
        YLog.i("[Yodo1AnalyticsHelper]", "getDeviceIdentifiers call ...");

        Map<String, AdapterAnalyzeBase> adapters = Yodo1AnalyticsAdapterFactory.getInstance().getAdapters();
        Set<Map.Entry<String, AdapterAnalyzeBase>> set = adapters.entrySet();
        Iterator<Map.Entry<String, AdapterAnalyzeBase>> iterator = set.iterator();
        Map.Entry<String, AdapterAnalyzeBase> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (null != entry.getValue()) {
                // forIdfa is forwarded unchanged, and each adapter decides which identifiers to
                // return for it. Example: adapter A returns {k1=x} and adapter B returns {k1=y,
                // k2=z}. Iterated in that order, the result is {k1=y, k2=z}.
                Map<String, String> item = entry.getValue().getDeviceIdentifiers(forIdfa);
                if (null != item) {
                    result.putAll(item);
                }
            }
        }
        return result;
    }


    /**
     * Decides whether the running package matches the online "sdk_verify_package_info" settings.
     * With no config, whether missing or unparsable, every package passes, so only the emulator
     * test can block startup. With a config, the package name must equal the local
     * "channelPackageName". A non-empty "sha-1" adds a second required match against
     * YEncodeUtil.sha(activity).
     */
    private boolean isPackageValid(Activity activity, JSONObject config)  {
        // Example: a config holding only "sha-1" = "AB", with equal package names but
        // YEncodeUtil.sha returning "CD", yields false. The same config with a matching hash
        // yields true.
        if (config != null) {
            String sha1 = config.optString("sha-1");
            // The expected package name comes from the local basic config, while the expected hash
            // comes from the online config. A null local value makes TextUtils.equals false
            // whenever the current name is non-null.
            String channelPackageName = YPropertiesUtils.getInstance().getBasicConfigValue("channelPackageName");
            String currentPackageName = YAppUtils.getPackageName(activity);
            // optString returns "" for an absent key, so a config without "sha-1" checks the
            // package name alone.
            if (TextUtils.isEmpty(sha1)) {
                return TextUtils.equals(currentPackageName, channelPackageName);
            } else {
                // The package comparison comes first and short-circuits, so the signature hash is
                // computed only for a matching package.
                return TextUtils.equals(currentPackageName, channelPackageName) && TextUtils.equals(YEncodeUtil.sha(activity), sha1);
            }
        }
        return true;
    }

    /**
     * Heuristic emulator test over Build fields. Any single match counts, so a real device whose
     * fingerprint starts with "generic", or whose model contains "Emulator", is treated the same
     * as an emulator.
     */
    private boolean isEmulator(Activity activity) {
        // Build fields are fixed platform values, so every check except the final telephony lookup
        // gives the same answer on every call in a process.
        String FINGERPRINT = Build.FINGERPRINT;
        String MODEL = Build.MODEL;
        String MANUFACTURER = Build.MANUFACTURER;
        String BRAND = Build.BRAND;
        String DEVICE = Build.DEVICE;
        String PRODUCT = Build.PRODUCT;

        // The conditions short-circuit left to right. The telephony service is queried only after
        // every Build check has failed, and its operator name is compared to "android" without
        // regard to case.
        return FINGERPRINT.startsWith("generic")
                || FINGERPRINT.toLowerCase().contains("vbox")
                || MODEL.contains("google_sdk")
                || MODEL.contains("Emulator")
                || MODEL.contains("Android SDK built for x86")
                || MANUFACTURER.contains("Genymotion")
                || (BRAND.startsWith("generic") && DEVICE.startsWith("generic"))
                || "google_sdk".equals(PRODUCT)
                || ((TelephonyManager) activity.getSystemService(activity.TELEPHONY_SERVICE)).getNetworkOperatorName().equalsIgnoreCase("android");
    }
}
