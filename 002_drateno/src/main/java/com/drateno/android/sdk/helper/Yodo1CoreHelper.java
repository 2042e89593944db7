/*
 * A process-wide singleton that starts the SDK and passes Application, Activity and splash-screen
 * lifecycle events on to the pay, account, share and analytics helpers. initSDK stores the app key
 * and region in Yodo1Builder, loads the online config and refreshes the stored user-agreement
 * versions. onActivityCreate calls initSDK again whenever Yodo1Builder already holds a non-empty
 * app key. State is shared through Yodo1Builder (activity, application, app key, region), shared
 * preferences and YCacheUtils. onActivityDestroy clears the Builder's activity and application and
 * empties the cache, so code that needs them must run after the next create or attach. The class
 * also offers channel-aware sharing, poster image creation and activation-code checks.
 */
package com.drateno.android.sdk.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.drateno.android.dmp.Yodo1AnalyticsAdapterFactory;
import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.base.Yodo1OpsCallback;
import com.drateno.android.sdk.callback.Yodo1QueryUserAgreementCallback;
import com.drateno.android.sdk.callback.Yodo1UserContentCallback;
import com.drateno.android.sdk.callback.Yodo1VerifyCodeCallback;
import com.drateno.android.sdk.kit.YCacheUtils;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YSdkUtils;
import com.drateno.android.sdk.kit.YSharedPreferences;
import com.drateno.android.sdk.net.Yodo1HttpManage;
import com.drateno.android.sdk.onlineconfig.Yodo1OnlineConfig;
import com.drateno.android.sdk.onlineconfig.Yodo1OnlineConfigListener;
import com.drateno.android.sdk.ops.Yodo1VerifyHelper;
import com.drateno.android.sdk.unity.UnityYodo1Payment;
import com.drateno.android.sdk.unity.UnityYodo1UserAccount;
import com.drateno.android.sdk.unity.local.UnityYodo1Notification;
import com.drateno.android.sdk.utils.YBitmapUtils;
import com.drateno.sdk.adapter.ILifecycle;
import com.drateno.sdk.adapter.callback.Yodo1ResultCallback;
import com.drateno.sdk.share.ShareAdapterBase;
import com.drateno.sdk.share.Yodo1ShareAdapterFactory;
import com.drateno.sdk.share.callback.Yodo1ShareCallback;
import com.drateno.sdk.share.constants.Yodo1SNSType;
import com.drateno.sdk.share.entry.ChannelShareInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-instance state of its own; every method reads or writes the other singletons, so
 * the one instance is just an entry point.
 */
public class Yodo1CoreHelper implements ILifecycle {
    private static final String TAG = "[Yodo1CoreHelper]";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static Yodo1CoreHelper instance;

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private Yodo1CoreHelper() {
    }

    /**
     * Creates the instance lazily on first use; later calls return the same object.
     */
    public static Yodo1CoreHelper getInstance() {
        if (instance == null)
            instance = new Yodo1CoreHelper();
        return instance;
    }

    /**
     * The key and region are written into Yodo1Builder before the online config starts, so later
     * Builder reads see the values passed here. The config request and the agreement query both
     * finish asynchronously; this method returns before either does.
     */
    public void initSDK(final Activity activity, final String appKey, final String regionCode) {
        YLog.d(TAG, "initSDK");

        Yodo1Builder.getInstance().setGameAppkey(appKey);
        Yodo1Builder.getInstance().setRegionCode(regionCode);
        Yodo1OnlineConfig.getInstance().init(activity, appKey);
        // The listener only logs the result code; a failed config fetch is not retried or reported
        // to the caller.
        Yodo1OnlineConfig.getInstance().getOnlineConfig(activity, new Yodo1OnlineConfigListener() {
            @Override
            public void getDataFinish(int code, String msg) {
                YLog.d(TAG, "getOnlineConfig code: " + code);
            }

        });

        // With a null callback the only effect is that the online agreement versions and links are
        // written to shared preferences.
        queryUserAgreementHasUpdate(activity, null);
    }

    /**
     * Reports true to the callback when either locally stored version is empty or differs from the
     * online one, and false only when both match. open_switch and age are logged but play no part
     * in the result.
     */
    private void queryUserAgreementHasUpdate(final Activity activity, final Yodo1QueryUserAgreementCallback callback) {
        Yodo1UIHelper.getInstance().getOnlineUserConsent(new Yodo1UserContentCallback() {
            @Override
            public void onResult(boolean open_switch, int age, int limitAge, String term, String term_version, String privacy, String privacy_version) {

                String local_terms_version = YSharedPreferences.getString(activity, Yodo1UIHelper.TERMSAGREEMENT);
                String local_privacy_version = YSharedPreferences.getString(activity, Yodo1UIHelper.PLOICYAGREEMENT);

                YLog.d(TAG, "queryOnlineUserConsent ignore open_switch: " + open_switch);
                YLog.d(TAG, "queryOnlineUserConsent age: " + age);
                YLog.d(TAG, "queryOnlineUserConsent limitAge: " + limitAge);
                YLog.d(TAG, "queryOnlineUserConsent license_info_term: " + term);
                YLog.d(TAG, "queryOnlineUserConsent license_info_privacy: " + privacy);
                YLog.d(TAG, "queryOnlineUserConsent license_term_version: " + term_version);
                YLog.d(TAG, "queryOnlineUserConsent license_privacy_version: " + privacy_version);

                // The online values are stored whatever the outcome, so one update is reported
                // once. Example: local terms version "1", online "2" gives true and stores "2";
                // the next query with the same online data gives false, provided the privacy
                // versions also match.
                YSharedPreferences.put(activity, Yodo1UIHelper.TERMSAGREEMENT, term_version);
                YSharedPreferences.put(activity, Yodo1UIHelper.TERMSAGREEMENT_LINK, term);
                YSharedPreferences.put(activity, Yodo1UIHelper.PLOICYAGREEMENT, privacy_version);
                YSharedPreferences.put(activity, Yodo1UIHelper.PLOICYAGREEMENT_LINK, privacy);

                // isEmpty also treats null as empty. If the online version is null while the local
                // one is set, equals returns false and an update is reported.
                if (!TextUtils.isEmpty(local_terms_version) && !TextUtils.isEmpty(local_privacy_version) && local_terms_version.equals(term_version) && local_privacy_version.equals(privacy_version)) {
                    if (callback != null) {
                        callback.onResult(false, limitAge, term, privacy);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(true, limitAge, term, privacy);
                    }
                }
            }
        });
    }

    /**
     * Picks a share adapter for the app's channel and shows the share UI, always on the main
     * thread.
     */
    public void share(final Activity activity, final ChannelShareInfo info, final Yodo1ShareCallback callback) {
        YLog.d(TAG, "share call ...ChannelShareInfo:" + info.toString());
        Runnable shareRun = new Runnable() {

            @Override
            public void run() {
                // The channel code comes from the activity through YSdkUtils, not from
                // Yodo1Builder as in verifyActivationcode.
                String channelCode = YSdkUtils.getChannelCode(activity);
                ShareAdapterBase shareAdapterBase = Yodo1ShareAdapterFactory.getInstance().getShareAdapter(channelCode);

                // 当前渠道调不起分享才使用官方渠道分享
                if (shareAdapterBase == null || !shareAdapterBase.hasShowShare()) {
                    // The "Drateno" adapter is the fallback used both when no channel adapter
                    // exists and when it reports it cannot show a share.
                    shareAdapterBase = Yodo1ShareAdapterFactory.getInstance().getShareAdapter("Drateno");
                }
                YLog.d(TAG, channelCode + "渠道调用分享方法.shareAdapterBase = " + shareAdapterBase);

                try {
                    // 分享图文
                    if (shareAdapterBase != null) {
                        // The callback is handed to the adapter, which then owns reporting the
                        // result.
                        shareAdapterBase.showShare(activity, info, callback);
                    } else {
                        // Result code 2 tells the caller that neither the channel adapter nor the
                        // fallback could be found.
                        callback.onResult(2, "没有可以用于分享的客户端平台", null);
                    }
                } catch (Exception e) {
                    // Exceptions from the adapter are only logged; the callback is not told about
                    // them.
                    YLog.e(TAG, e);
                }

            }
        };

        // Runs inline when already on the main looper and otherwise posts to the UI thread. In the
        // posted case share returns before the share UI appears.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            shareRun.run();
        } else {
            activity.runOnUiThread(shareRun);
        }

    }

    /**
     * Builds a poster by drawing the logo, icon, URL and text onto the picture, compresses it, and
     * saves it as a JPEG. Returns the file's absolute path, or an empty string if writing fails.
     */
    public String getYodo1Poster(Activity activity, String picturePath, String logoAssetName, String iconAssetName, String url, String txt, Yodo1SNSType type) {
        YLog.d(TAG, "getYodo1Poster call ...path:" + picturePath + " logoAssetName:" + logoAssetName);
        Bitmap bitmap = YBitmapUtils.add2Bitmap(activity, picturePath, logoAssetName, iconAssetName, url, txt, type);
        // Both WeChat types go through compose with the argument 32; every other SNS type uses the
        // one-argument overload.
        if (type == Yodo1SNSType.Yodo1SNSTypeWeixinContacts || type == Yodo1SNSType.Yodo1SNSTypeWeixinMoments) {
            bitmap = YBitmapUtils.compose(bitmap, 32);
        } else {
            bitmap = YBitmapUtils.compose(bitmap);
        }

        //清空截屏图片目录里的缓存
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            // Every file in the app's external pictures directory is removed, so only the newest
            // poster survives and paths returned by earlier calls stop being valid.
            for (File f : files) {
                f.delete();
            }
        } else {
            dir.mkdirs();
        }
        // SystemClock.currentThreadTimeMillis is the calling thread's CPU time in milliseconds,
        // not wall-clock time, and it only makes each file name distinct.
        File file = new File(dir, "drateno_poster" + SystemClock.currentThreadTimeMillis() + ".jpg");
        activity.getExternalCacheDir();
        // try-with-resources closes the stream on both success and failure.
        try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file))) {
            // Quality 100 is the highest JPEG quality, at the cost of a larger file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
            bufferedOutputStream.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            YLog.e(TAG, e);
        }

        // Reached only when writing failed, so the logged size is that of the partial or empty
        // file.
        YLog.d(TAG, "getYodo1Poster call ...bitmapSize:" + Formatter.formatFileSize(activity, file.length()));
        return "";
    }

    /**
     * Checks an activation code for the channel stored in Yodo1Builder and passes the parsed
     * reward or error to the callback.
     */
    public void verifyActivationcode(final String activation_code, final Yodo1VerifyCodeCallback callback) {
        YLog.d(TAG, "verifyActivationcode ...activation_code:" + activation_code);
        final String channelCode = Yodo1Builder.getInstance().getChannelCode();
        Yodo1VerifyHelper.getInstance().VerifyActivationcode(channelCode, activation_code, new Yodo1OpsCallback() {

            @Override
            public void onResult(ResultCode resultCode, String json) {
                if (resultCode == ResultCode.Success) {
                    JSONObject obj = null;
                    JSONObject reward = null;
                    String rewardContent = "";
                    try {
                        // The reward object is parsed before the comment. If "comment" is missing,
                        // reward is still set and rewardContent stays empty.
                        obj = new JSONObject(json);
                        reward = obj.getJSONObject("reward");
                        rewardContent = obj.getString("comment");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Success is reported with code 0 even when parsing failed, in which case
                    // reward may be null and rewardContent empty.
                    callback.onResult(Yodo1ResultCallback.ResultCode.Success, 0, "success", reward, rewardContent);
                } else {
                    // Defaults used when the failure body is null or not valid JSON: code -1 and a
                    // null message.
                    int code = -1;
                    String errorMsg = null;
                    JSONObject jsonObj = null;
                    try {
                        if (json != null) {
                            jsonObj = new JSONObject(json);
                        }
                    } catch (JSONException e) {
                        YLog.d(TAG, e);
                    }
                    if (jsonObj != null) {
                        // optInt returns 0 when "error_code" is absent, so a parsed body without
                        // it yields code 0, not -1. Example: {"error_code":1001,"error":"x"} gives
                        // Failed, 1001, "x"; a null body gives Failed, -1, null.
                        code = jsonObj.optInt("error_code");
                        errorMsg = jsonObj.optString("error");
                    }

                    callback.onResult(Yodo1ResultCallback.ResultCode.Failed, code, errorMsg, null, "");
                }

            }
        });
    }

    // ILifecycle
    public void onSplashCreate(Activity activity) {
        YLog.d(TAG, "onSplashCreate activity:" + activity);
        Yodo1Builder.getInstance().setActivity(activity);

        Yodo1PayHelper.getInstance().onSplashCreate(activity);
        Yodo1AnalyticsHelper.getInstance().onSplashCreated(activity);
    }

    /**
     * Splash start, resume, pause, stop and destroy go only to the pay helper; analytics gets only
     * create, new-intent and restart.
     */
    public void onSplashStart(Activity activity) {
        YLog.d(TAG, "onSplashStart activity:" + activity);
        Yodo1PayHelper.getInstance().onSplashStart(activity);
    }

    public void onSplashResume(Activity activity) {
        YLog.d(TAG, "onSplashResume activity:" + activity);
        Yodo1PayHelper.getInstance().onSplashResume(activity);
    }

    public void onSplashPause(Activity activity) {
        YLog.d(TAG, "onSplashPause activity:" + activity);
        Yodo1PayHelper.getInstance().onSplashPause(activity);
    }

    public void onSplashStop(Activity activity) {
        YLog.d(TAG, "onSplashStop activity:" + activity);
        Yodo1PayHelper.getInstance().onSplashStop(activity);
    }

    public void onSplashDestroy(Activity activity) {
        YLog.d(TAG, "onSplashDestroy activity:" + activity);
        Yodo1PayHelper.getInstance().onSplashDestroy(activity);
    }

    /**
     * New intents go to both the pay helper and analytics.
     */
    public void onSplashNewIntent(Activity activity, Intent intent) {
        YLog.d(TAG, "onSplashNewIntent activity:" + activity);
        Yodo1PayHelper.getInstance().onSplashNewIntent(activity, intent);
        Yodo1AnalyticsHelper.getInstance().onSplashNewIntent(activity, intent);
    }

    public void onSplashRestart(Activity activity) {
        YLog.d(TAG, "onSplashRestart activity:" + activity);
        Yodo1PayHelper.getInstance().onSplashRestart(activity);
        Yodo1AnalyticsHelper.getInstance().onSplashRestart(activity);
    }

    /**
     * Only the pay helper receives splash activity results.
     */
    public void onSplashActvityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        YLog.d(TAG, "onSplashActvityResult activity:" + activity);
        Yodo1PayHelper.getInstance().onSplashActvityResult(activity, requestCode, resultCode, intent);
    }

    //Application
    public void onApplicationAttach(android.app.Application app, Context base) {
        Yodo1Builder.getInstance().setApplication(app);
        Yodo1AnalyticsAdapterFactory.getInstance().initAnalyticsAdapter(base);
        Yodo1PayHelper.getInstance().onApplicationAttach(app, base);
    }

    /**
     * Application creation goes to the account, pay, share and analytics helpers, in that order.
     */
    public void onApplicationCreate(android.app.Application application) {
        Yodo1AccountHelper.getInstance().onCreateApplication(application);
        Yodo1PayHelper.getInstance().onCreateApplication(application);
        Yodo1ShareHelper.getInstance().onCreateApplication(application);
        Yodo1AnalyticsHelper.getInstance().onApplicationCreate(application);
    }

    /**
     * Low-memory, trim-memory and configuration-change events go only to the pay helper.
     */
    public void onApplicationLowMemory(android.app.Application application) {
        Yodo1PayHelper.getInstance().onLowMemoryApplication(application);
    }

    public void onApplicationTrimMemory(android.app.Application application, int level) {
        Yodo1PayHelper.getInstance().onTrimMemoryApplication(application, level);
    }

    public void onApplicationConfigurationChanged(android.app.Application application, Configuration newConfig) {
        Yodo1PayHelper.getInstance().onConfigurationChanged(application, newConfig);
    }

    //Activity
    public void onActivityCreate(Activity activity) {
        Yodo1Builder.getInstance().setActivity(activity);
        Yodo1AccountHelper.getInstance().onCreate(activity);
        Yodo1PayHelper.getInstance().onCreate(activity);
        Yodo1ShareHelper.getInstance().onCreate(activity);
        Yodo1AnalyticsHelper.getInstance().onActivityCreated(activity);

        String gameAppkey = Yodo1Builder.getInstance().getGameAppkey();
        String regionCode = Yodo1Builder.getInstance().getRegionCode();
        // A null or empty app key skips auto-init, and the caller must then call initSDK itself.
        // If the key is set, initSDK and the three Unity bridge inits run on every activity
        // creation.
        if (!TextUtils.isEmpty(gameAppkey)) {
            YLog.d(TAG, "Yodo1SDK autoInit,Properties hasValue gameAppkey:" + gameAppkey + " regionCode:" + regionCode);
            initSDK(activity, gameAppkey, regionCode);
            UnityYodo1Payment.init();
            UnityYodo1UserAccount.init();
            UnityYodo1Notification.init();
        }
    }

    /**
     * Start goes to all four helpers, but in an order that differs from create and resume.
     */
    public void onActivityStart(Activity activity) {
        Yodo1ShareHelper.getInstance().onStart(activity);
        Yodo1PayHelper.getInstance().onStart(activity);
        Yodo1AccountHelper.getInstance().onStart(activity);
        Yodo1AnalyticsHelper.getInstance().onActivityStarted(activity);
    }


    public void onActivityResume(Activity activity) {
        Yodo1AccountHelper.getInstance().onResume(activity);
        Yodo1PayHelper.getInstance().onResume(activity);
        Yodo1ShareHelper.getInstance().onResume(activity);
        Yodo1AnalyticsHelper.getInstance().onActivityResumed(activity);
    }


    /**
     * Pause goes to all four helpers in the same order as resume.
     */
    public void onActivityPause(Activity activity) {

        Yodo1AccountHelper.getInstance().onPause(activity);
        Yodo1PayHelper.getInstance().onPause(activity);
        Yodo1ShareHelper.getInstance().onPause(activity);
        Yodo1AnalyticsHelper.getInstance().onActivityPaused(activity);
    }


    /**
     * Restart goes to all four helpers in the same order as start.
     */
    public void onActivityRestart(Activity activity) {

        Yodo1ShareHelper.getInstance().onRestart(activity);
        Yodo1PayHelper.getInstance().onRestart(activity);
        Yodo1AccountHelper.getInstance().onRestart(activity);
        Yodo1AnalyticsHelper.getInstance().onActivityRestart(activity);
    }


    /**
     * Stop goes to the pay helper first, then share, account and analytics.
     */
    public void onActivityStop(Activity activity) {

        Yodo1PayHelper.getInstance().onStop(activity);
        Yodo1ShareHelper.getInstance().onStop(activity);
        Yodo1AccountHelper.getInstance().onStop(activity);
        Yodo1AnalyticsHelper.getInstance().onActivityStopped(activity);
    }

    /**
     * The helpers are notified before shared resources are torn down, so their destroy handlers
     * can still use the HTTP manager, online config and Builder state.
     */
    public void onActivityDestroy(Activity activity) {
        Yodo1AccountHelper.getInstance().onDestroy(activity);
        Yodo1PayHelper.getInstance().onDestroy(activity);
        Yodo1ShareHelper.getInstance().onDestroy(activity);
        Yodo1AnalyticsHelper.getInstance().onActivityDestroyed(activity);

        Yodo1HttpManage.getInstance().onDestroy();
        Yodo1OnlineConfig.getInstance().onDestroy();
        // Within this class the activity is set again by the next onActivityCreate or
        // onSplashCreate, but the application only by onApplicationAttach.
        Yodo1Builder.getInstance().setActivity(null);
        Yodo1Builder.getInstance().setApplication(null);

        // 重置缓存
        YCacheUtils.getInstanche().clear();
    }


    /**
     * Activity results go to all four helpers. Each receives the same request code and decides
     * whether the result is its own.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Yodo1PayHelper.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        Yodo1AccountHelper.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        Yodo1ShareHelper.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        Yodo1AnalyticsHelper.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * New intents are passed to all four helpers, account first.
     */
    public void onActivityNewIntent(Activity activity, Intent data) {
        Yodo1AccountHelper.getInstance().onNewIntent(activity, data);
        Yodo1PayHelper.getInstance().onNewIntent(activity, data);
        Yodo1ShareHelper.getInstance().onNewIntent(activity, data);
        Yodo1AnalyticsHelper.getInstance().onNewIntent(activity, data);
    }

    /**
     * Only the pay helper receives permission results.
     */
    public void onActivityRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Yodo1PayHelper.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Only the pay helper is told about the back press; this method does not stop the default back
     * handling.
     */
    public void onActivityBackPressed(Activity activity) {
        Yodo1PayHelper.getInstance().onBackPressed(activity);
    }
}
