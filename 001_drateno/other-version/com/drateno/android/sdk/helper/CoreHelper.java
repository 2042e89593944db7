/*
 * CoreHelper is a lazily created singleton that the host app reports application, activity and
 * splash lifecycle events to, and it passes each event on to the payment, share and analytics
 * helpers in the order each method lists. Application attach first initializes the channel, share
 * and analytics adapters from the base context, then tells payment. Activity create verifies the
 * package, dispatches the event, fetches online config, may show the consent dialog and queries
 * products. The game key kept in Yodo1Builder is the shared state that the consent and config
 * fetches read, and updateGameKey fetches both again when that key changes.
 */
package com.drateno.android.sdk.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.drateno.android.dmp.Yodo1AnalyticsAdapterFactory;
import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.callback.Yodo1UserContentCallback;
import com.drateno.android.sdk.kit.YCacheUtils;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YSdkUtils;
import com.drateno.android.sdk.kit.YSharedPreferences;
import com.drateno.android.sdk.onlineconfig.Yodo1OnlineConfig;
import com.drateno.android.sdk.onlineconfig.Yodo1OnlineConfigListener;
import com.drateno.android.sdk.open.Yodo1Purchase;
import com.drateno.sdk.adapter.ChannelAdapterFactory;
import com.drateno.sdk.adapter.ILifecycle;
import com.drateno.sdk.share.Yodo1ShareAdapterFactory;

public class CoreHelper implements ILifecycle {

    /**
     * Set only by getInstance and kept for the life of the process.
     */
    private static CoreHelper instance;

    /**
     * Private, so the only instance is the one getInstance creates.
     */
    private CoreHelper() {

    }

    /**
     * The first call creates the instance and every later call returns that same object.
     */
    public static CoreHelper getInstance() {
        if (null == instance) {
            instance = new CoreHelper();
        }
        return instance;
    }

    /**
     * The game key is read only for logging. The links arrive through UiHelper's callback and are
     * written to shared preferences under UiHelper's keys, so later reads see the last fetched
     * set. The isUpdated flag, year, month and version values are dropped.
     */
    private void initConsent(final Context context) {
        String gameKey = Yodo1Builder.getInstance().getGameAppkey();
        YLog.i("[Yodo1CoreHelper]", "Yodo1SDK autoInit,gameAppKey:" + gameKey);

        UiHelper.getInstance().getOnlineUserConsent(new Yodo1UserContentCallback() {
            @Override
            public void onResult(boolean isUpdated, int year, int month, String termsLink, String termsVersion, String policyLink, String policyVersion, String childPolicyLink, String childPolicyVersion) {

                YLog.i("[Yodo1CoreHelper]", "queryOnlineUserConsent updateLink done. term: " + termsLink + " privacy: " + policyLink + " childPrivacy:" + childPolicyLink);
                // Each put replaces the link stored by any earlier fetch.
                YSharedPreferences.put(context, UiHelper.termsLinkKey, termsLink);
                YSharedPreferences.put(context, UiHelper.policyLinkKey, policyLink);
                YSharedPreferences.put(context, UiHelper.childPolicyLinkKey, childPolicyLink);
            }
        });
    }

    /**
     * init receives the key currently held by Yodo1Builder before the fetch starts, so a key
     * changed by updateGameKey is the one used. The listener only logs the result code.
     */
    private void initOnlineConfig(Context context) {
        String gameKey = Yodo1Builder.getInstance().getGameAppkey();
        YLog.i("[Yodo1CoreHelper]","Yodo1SDK getOnlineConfig,gameKey:" + gameKey);
        //SDK Config
        Yodo1OnlineConfig.getInstance().init(context, gameKey);
        Yodo1OnlineConfig.getInstance().getOnlineConfig(context, new Yodo1OnlineConfigListener() {
            @Override
            public void getDataFinish(int code, String message) {
                YLog.i("[Yodo1CoreHelper]", "getOnlineConfig code: " + code);
            }
        });
    }

    /**
     * The new key and region are written before the comparison because initConsent and
     * initOnlineConfig read the key from Yodo1Builder. For example, old "A" and new "B" trigger
     * both fetches with "B", while "A" to "A" only updates the region. TextUtils.equals counts two
     * nulls as equal.
     */
    public void updateGameKey(Activity activity, String gameKey, String regionCode) {
        String oldGameKey = Yodo1Builder.getInstance().getGameAppkey();
        Yodo1Builder.getInstance().setGameAppkey(gameKey);
        Yodo1Builder.getInstance().setRegionCode(regionCode);

        if (!TextUtils.equals(oldGameKey, gameKey)) {
            // 重新拉取一下配置
            initConsent(activity);
            initOnlineConfig(activity);
        }
    }

    /**
     * Stores the activity in Yodo1Builder, sends splash create to payment and analytics, then
     * fetches consent links. Online config is not fetched here; onActivityCreate does that.
     */
    public void initSdk(Activity activity) {
        Yodo1Builder.getInstance().setActivity(activity);

        // onSplashCreate sends this same payment event, so a host that calls both initSdk and
        // onSplashCreate delivers it to payment twice.
        PaymentHelper.getInstance().dispatchSplashCreate(activity);
        AnalyticsHelper.getInstance().onSplashCreate(activity);

        initConsent(activity);
    }

    public void onSplashResume(Activity activity) {
        PaymentHelper.getInstance().dispatchSplashResume(activity);
    }

    public void onSplashRestart(Activity activity) {
        PaymentHelper.getInstance().dispatchSplashRestart(activity);
    }

    public void onSplashPause(Activity activity) {
        PaymentHelper.getInstance().dispatchSplashPause(activity);
    }

    public void onSplashStart(Activity activity) {
        PaymentHelper.getInstance().dispatchSplashStart(activity);
    }

    /**
     * Reaches payment only, unlike initSdk, which also notifies analytics and fetches consent.
     */
    public void onSplashCreate(Activity activity) {
        PaymentHelper.getInstance().dispatchSplashCreate(activity);
    }

    /**
     * Splash counterpart of onActivityNewIntent. It notifies payment and analytics but not share.
     */
    public void dispatchNewIntent(Activity activity, Intent intent){
        PaymentHelper.getInstance().dispatchSplashNewIntent(activity, intent);
        AnalyticsHelper.getInstance().onSplashNewIntent2(activity, intent);
    }

    /**
     * Same payment dispatch as onSplashRestart, with analytics also notified.
     */
    public void onSplashRestart2(Activity activity) {
        PaymentHelper.getInstance().dispatchSplashRestart(activity);
        AnalyticsHelper.getInstance().onSplashRestart2(activity);
    }

    public void onSplashActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PaymentHelper.getInstance().dispatchSplashActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * The channel, share and analytics adapters are set up from the base context before payment
     * sees the attach event.
     */
    @Override
    public void onApplicationAttach(Application application, Context base) {
        ChannelAdapterFactory.getInstance().initChannelAdapters(base);
        Yodo1ShareAdapterFactory.getInstance().initShareAdapters(base);
        Yodo1AnalyticsAdapterFactory.getInstance().initAnalyticsAdapter(base);

        PaymentHelper.getInstance().dispatchApplicationAttach(application, base);
    }

    @Override
    public void onApplicationCreate(Application application) {
        PaymentHelper.getInstance().dispatchApplicationCreate(application);
        ShareHelper.getInstance().dispatchApplicationCreate(application);
        AnalyticsHelper.getInstance().onApplicationCreate2(application);
    }

    @Override
    public void onApplicationLowMemory(Application application) {
        PaymentHelper.getInstance().dispatchApplicationLowMemory(application);
    }

    @Override
    public void onApplicationTrimMemory(Application application, int level) {
        PaymentHelper.getInstance().dispatchApplicationTrimMemory(application, level);
    }

    @Override
    public void onApplicationConfigurationChanged(Application application, Configuration newConfig) {
        PaymentHelper.getInstance().dispatchApplicationConfigurationChanged(application, newConfig);
    }

    /**
     * The package check runs before any helper is notified. The config fetch, consent dialog and
     * product query follow the dispatches, so they run on every create of the reporting activity.
     */
    @Override
    public void onActivityCreate(Activity activity) {
        verifyPackage(activity);
        PaymentHelper.getInstance().dispatchActivityCreate(activity);
        ShareHelper.getInstance().dispatchActivityCreate(activity);
        AnalyticsHelper.getInstance().onActivityCreate2(activity);

        initOnlineConfig(activity);

        // 根据渠道显示用户信息使用许可对话框
        if (!"GooglePlay".equals(YSdkUtils.getChannelCode(activity)))
            UiHelper.getInstance().showUserConsent(null);

        // 查询商品列表
        Yodo1Purchase.queryProducts(activity);
    }

    /**
     * Share is notified before payment here and in onActivityRestart. Resume, pause, stop and
     * destroy notify payment first.
     */
    @Override
    public void onActivityStart(Activity activity) {
        ShareHelper.getInstance().dispatchActivityStart(activity);
        PaymentHelper.getInstance().dispatchActivityStart(activity);
        AnalyticsHelper.getInstance().onActivityStart2(activity);
    }

    @Override
    public void onActivityResume(Activity activity) {
        PaymentHelper.getInstance().dispatchActivityResume(activity);
        ShareHelper.getInstance().dispatchActivityResume(activity);
        AnalyticsHelper.getInstance().onActivityResume2(activity);
    }

    @Override
    public void onActivityPause(Activity activity) {
        PaymentHelper.getInstance().dispatchActivityPause(activity);
        ShareHelper.getInstance().dispatchActivityPause(activity);
        AnalyticsHelper.getInstance().onActivityPause2(activity);
    }

    @Override
    public void onActivityRestart(Activity activity) {
        ShareHelper.getInstance().dispatchActivityRestart(activity);
        PaymentHelper.getInstance().dispatchActivityRestart(activity);
        AnalyticsHelper.getInstance().onActivityRestart2(activity);
    }

    @Override
    public void onActivityStop(Activity activity) {
        PaymentHelper.getInstance().dispatchActivityStop(activity);
        ShareHelper.getInstance().dispatchActivityStop(activity);
        AnalyticsHelper.getInstance().onActivityStop2(activity);
    }

    /**
     * After the helpers, the online config is torn down and the cache emptied. A later
     * onActivityCreate fetches the config again.
     */
    @Override
    public void onActivityDestroy(Activity activity) {
        PaymentHelper.getInstance().dispatchActivityDestroy(activity);
        ShareHelper.getInstance().dispatchActivityDestroy(activity);
        AnalyticsHelper.getInstance().onActivityDestroy2(activity);
        Yodo1OnlineConfig.getInstance().onDestroy();
        YCacheUtils.getInstance().clear();
    }

    /**
     * Result codes go to payment, share and analytics unchanged, and none of them is filtered by
     * requestCode here.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PaymentHelper.getInstance().dispatchActivityResult(activity, requestCode, resultCode, data);
        ShareHelper.getInstance().dispatchActivityResult(activity, requestCode, resultCode, data);
        AnalyticsHelper.getInstance().onActivityResult2(activity, requestCode, resultCode, data);
    }

    @Override
    public void onActivityNewIntent(Activity activity, Intent intent) {
        PaymentHelper.getInstance().dispatchActivityNewIntent(activity, intent);
        ShareHelper.getInstance().dispatchActivityNewIntent(activity, intent);
        AnalyticsHelper.getInstance().onActivityNewIntent2(activity, intent);
    }

    /**
     * Permission results go only to payment, and the same holds for back presses below.
     */
    @Override
    public void onActivityRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PaymentHelper.getInstance().dispatchActivityRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityBackPressed(Activity activity) {
        PaymentHelper.getInstance().dispatchActivityBackPressed(activity);
    }

    /**
     * Public, so a host can run the analytics package check outside onActivityCreate.
     */
    public void verifyPackage(Activity activity) {
        AnalyticsHelper.getInstance().verifyPackage(activity);
    }
}
