package com.drateno.android.sdk.open;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.drateno.android.dmp.Yodo1AnalyticsBuilder;
import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.callback.Yodo1UserContentCallback;
import com.drateno.android.sdk.callback.Yodo1VerifyCodeCallback;
import com.drateno.android.sdk.helper.CoreHelper;
import com.drateno.android.sdk.helper.ShareHelper;
import com.drateno.android.sdk.helper.UiHelper;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YSdkUtils;
import com.drateno.android.sdk.ops.ActivationCodeHelper;
import com.drateno.android.sdk.utils.LocaleUtils;
import com.drateno.sdk.adapter.callback.ChannelSDKPayCallback;
import com.drateno.sdk.share.callback.Yodo1ShareCallback;
import com.drateno.sdk.share.entry.ChannelShareInfo;

import org.json.JSONObject;

/**
 * @description : For SDK initialization, registration, exit, and other game related API interfaces.
 */
public class Yodo1Game {

    private static final String TAG = "[Yodo1Game]";
    /**
     * CoreHelper and UiHelper are fetched once at class load and shared by all static methods.
     */
    private static final CoreHelper helper = CoreHelper.getInstance();
    private static final UiHelper uiHelper = UiHelper.getInstance();

    /**
     * call initSDK method
     *
     * @param activity      param
     * @param parameter param
     */
    public static void initSDK(Activity activity, String parameter) {
        YLog.i(TAG, "The initSDK method is called, appKey: " + parameter);
        // Delegates with an empty region code. initWithConfig passes an empty region code the same
        // way when the JSON lacks "regionCode".
        initSDK(activity, parameter, "");
    }

    /**
     * @param activity      the activity of the game
     * @param parameter the app key of this game
     * @param regionCode maybe empty value
     *
     * @description: call init method
     */
    public static void initSDK(Activity activity, String parameter, String regionCode) {
        YLog.i(TAG, "The initSDK method is called, appKey: " + parameter + ", region code: " + regionCode);
        // Both initSDK overloads and initWithConfig end up here.
        helper.updateGameKey(activity, parameter, regionCode);
    }

    /**
     * @param activity
     * @param sdkInitConfigJson
     */
    public static void initWithConfig(Activity activity, String sdkInitConfigJson) {
        YLog.i(TAG, "The initWithConfig method is called, sdkInitConfigJson: " + sdkInitConfigJson);
        // Invalid JSON or any other exception is logged, and initSDK is not called.
        try {
            // parse start
            JSONObject jsonObject = new JSONObject(sdkInitConfigJson);
            // 1. init drateno
            String appKey = jsonObject.optString("appKey");
            // optString returns "" for a missing key, so a config without "appKey" still calls
            // initSDK, with an empty key.
            String regionCode = jsonObject.optString("regionCode");

            // 2. appsflyerCustomUserID
            String appsflyerCustomUserID = jsonObject.optString("appsflyerCustomUserID");
            // The custom user ID is set only when non-empty. It is handed to the analytics builder
            // before initSDK runs.
            if (!TextUtils.isEmpty(appsflyerCustomUserID)) {
                YLog.i(TAG, "The bindAppsflyerCustomUserIdToSwrve method is called ... userID: " + appsflyerCustomUserID);
                Yodo1AnalyticsBuilder.getInstance().setAppsflyerCustomUserID(appsflyerCustomUserID);
            }

            // Initialization comes last, after the optional user ID has been applied.
            initSDK(activity, appKey, regionCode);
        } catch (Exception e) {
            YLog.e("UnityYodo1SDK,initWithConfig", e);
        }
    }

    /**
     * @param isDebugEnable Whether to enable debug mode
     *
     * @description: The function, enabling or disable the debug mode
     */
    public static void setDebug(boolean isDebugEnable) {
        YLog.i(TAG, "The setDebug method is called, isDebugEnable: " + isDebugEnable);
        // One flag drives both debug mode and log output. Passing false turns off both.
        YLog.setDebugMode(isDebugEnable);
        YLog.setOnLog(isDebugEnable);
    }

    /**
     * @param activity  the activity of the game
     * @param shareInfo the data to share
     * @param listener  the share callback
     *
     * @description: Send shared data
     */
    public static void share(Activity activity, ChannelShareInfo shareInfo, Yodo1ShareCallback listener) {
        YLog.i(TAG, "call share info.");
        ShareHelper.getInstance().share(activity, shareInfo, listener);
    }
    /*****************************************************UI Management*****************************************************/

    /**
     * @param activity     the activity of the game
     * @param exitCallback the recall function of exit game
     *
     * @description: Called when the quit button is clicked, used to display the quit interface
     */
    public static void exit(Activity activity, ChannelSDKPayCallback exitCallback) {
        YLog.i(TAG, "The exit method is called...");
        uiHelper.exit(activity, exitCallback);
    }

    /**
     * @param activity the activity of the game
     *
     * @description: Called when the moreGame button is clicked, used to display the moreGame
     */
    public static void moreGame(Activity activity) {
        YLog.i(TAG, "The moreGame method is called...");
        uiHelper.moreGame(activity);
    }

    /**
     * @return true to display the moreGame Button, false to hide it
     *
     * @description: For the interface of the more games' button, users need to determine whether to display it according to the value returned
     */
    public static boolean hasMoreGame() {
        // The result is logged before it is returned. hasCommunity follows the same pattern.
        boolean moreGame = uiHelper.hasMoreGame();
        YLog.i(TAG, "The hasMoreGame method is called, " + moreGame);
        return moreGame;
    }

    /***************************************************SDK Information Acquisition***************************************************/

    /**
     * @return SDK Version Information
     *
     * @description: Get SDK version number
     */
    public static String getSDKVersion() {
        // Only the suite version read from the Application is returned. The fixed number in the
        // log line is not part of the return value.
        Application application = Yodo1Builder.getInstance().getApplication();
        String SUITE_SDK_VERSION = YSdkUtils.getSdkVersion(application);
        YLog.i(TAG, "The getSDKVersion method is called.AndroidSDK:" + "6.3.11.0" + " SuitSDK:" + SUITE_SDK_VERSION);
        return SUITE_SDK_VERSION;
    }

    /********************************************* community ops **********************************/

    /**
     * @param activity      the activity of the game
     * @param communityCallback the callback of the community page
     *
     * @description: Open the community page
     */
    public static void openCommunity(Activity activity, ChannelSDKPayCallback communityCallback) {
        YLog.i(TAG, "The openCommunity method is called...");
        uiHelper.openCommunity(activity, communityCallback);
    }

    /**
     * @return true if the community entry is to be displayed, false if it is to be hidden
     *
     * @description: This interface is used to determine whether or not to show the community port
     */
    public static boolean hasCommunity() {
        boolean bbs = uiHelper.hasCommunity();
        YLog.i(TAG, "The hasCommunity method is called, " + bbs);
        return bbs;
    }

    /**
     * @param activity the activity of the game
     *
     * @description: When this button is clicked, display this BBS interface
     */
    public static void openBBS(Activity activity) {
        YLog.i(TAG, "The openBBS method is called...");
        uiHelper.openBBS(activity);
    }

    /********************************************* Feedback ***************************************/

    /**
     * @param activity the activity of the game
     *
     * @description: When this button is clicked, the feedback interface is displayed
     */
    public static void openFeedback(Activity activity) {
        YLog.i(TAG, "The openFeedback method is called...");
        uiHelper.openFeedback(activity);
    }

    /********************************************* verify activation code ops *************************************/

    /**
     * @param activationCode    The card number for gift packs when the user logs in
     * @param yodo1VerifyCodeCallback  Return activation code validity
     *
     * @description: Called to verify gift code validity
     */
    public static void verifyActivationCode(String activationCode, Yodo1VerifyCodeCallback yodo1VerifyCodeCallback) {
        YLog.i(TAG, "The verifyActivationCode method is called...");
        ActivationCodeHelper.getInstance().verifyActivationCode(activationCode, yodo1VerifyCodeCallback);
    }

/*
****************************************************** Application Life Cycle **************************************************************
*/


    /**
     * @param application in application
     * @param context     the base context
     *
     * @description: Called from the attachBaseContext life cycle method of the application
     */
    public static void attachBaseContextApplication(Application application, Context context) {
        YLog.i(TAG, "The attachBaseContextApplication:" + application);
        // Forwards to CoreHelper. The application lifecycle methods below follow the same pattern,
        // each from its matching Application callback.
        helper.onApplicationAttach(application, context);
    }
    /**
     * @param application in application
     *
     * @description: Called when the onCreate life cycle method of the application is executed at the beginning of the program
     */
    public static void onCreateApplication(Application application) {
        YLog.i(TAG, "The onCreateApplication:" + application);
        helper.onApplicationCreate(application);
    }

    /**
     * @param application in application
     *
     * @description: Called when the onLowMemory life cycle method of the application is executed
     */
    public static void onLowMemoryApplication(Application application) {
        YLog.i(TAG, "The onLowMemoryApplication:" + application);
        helper.onApplicationLowMemory(application);
    }

    /**
     * @param application in application
     *
     * @description: Called when the onTrimMemory life cycle method of the application is executed
     */
    public static void onTrimMemoryApplication(Application application, int level) {
        YLog.i(TAG, "The onTrimMemoryApplication life cycle method is called...level:" + level);
        // level is passed through unchanged, with the same meaning it has in
        // Application.onTrimMemory.
        helper.onApplicationTrimMemory(application, level);
    }

    /**
     * @param application in application
     * @param newConfig  Newly updated system configuration information
     *
     * @description: Called when the onConfigurationChanged life cycle of the application method is executed
     */
    public static void onConfigurationChanged(Application application, Configuration newConfig) {
        YLog.i(TAG, "The onConfigurationChanged:" + application);
        // The helper sees the new configuration first, and then the locale is initialized again
        // from the application.
        helper.onApplicationConfigurationChanged(application, newConfig);
        //localLanguage
        LocaleUtils.initLocale(application);
    }

/*
****************************************************** Activity Life Cycle **************************************************************
*/

    /**
     * @param activity             the activity of the game
     *
     * @description: Invoke onCreate life cycle method of activity
     */
    public static void onCreate(Activity activity) {
        YLog.i(TAG, "The onCreate of activity:" + activity);
        // Each activity lifecycle method forwards the activity to the matching CoreHelper method.
        // Call each from the same callback of the game activity.
        helper.onActivityCreate(activity);
    }

    /**
     * @param activity the activity of the game
     *
     * @description: Invoke onStart life cycle method of activity
     */
    public static void onStart(Activity activity) {
        YLog.i(TAG, "The onStart of activity:" + activity);
        helper.onActivityStart(activity);
    }


    /**
     * @param activity the activity of the game
     *
     * @description: Invoke onResume life cycle method of activity
     */
    public static void onResume(Activity activity) {
        YLog.i(TAG, "The onResume of activity:" + activity);
        helper.onActivityResume(activity);
    }

    /**
     * @param activity the activity of the game
     *
     * @description: Invoke onPause life cycle method of activity
     */
    public static void onPause(Activity activity) {
        YLog.i(TAG, "The onPause of activity:" + activity);
        helper.onActivityPause(activity);
    }

    /**
     * @param activity the activity of the game
     *
     * @description: Invoke onRestart life cycle method of activity
     */
    public static void onRestart(Activity activity) {
        YLog.i(TAG, "The onRestart of activity:" + activity);
        helper.onActivityRestart(activity);
    }

    /**
     * @param activity the activity of the game
     *
     * @description: Invoke onStop life cycle method of activity
     */
    public static void onStop(Activity activity) {
        YLog.i(TAG, "The onStop of activity:" + activity);
        helper.onActivityStop(activity);
    }

    /**
     * @param activity the activity of the game
     *
     * @description: Invoke onDestroy life cycle method of activity
     */
    public static void onDestroy(Activity activity) {
        YLog.i(TAG, "The onDestroy of activity:" + activity);
        helper.onActivityDestroy(activity);
    }

    /**
     * @param activity the activity of the game
     * @param requestCode the request code of this application
     * @param resultCode the result code of this application
     * @param data Calling the result data of the activity by another activity
     *
     * @description: Invoke onActivityResult life cycle method of activity
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        YLog.i(TAG, "The onActivityResult of activity:" + activity);
        // requestCode, resultCode and data are passed through unchanged.
        helper.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * @param activity the activity of the game
     * @param intent get the intent of the current activity
     *
     * @description: Invoke onNewIntent life cycle method of activity
     */
    public static void onNewIntent(Activity activity, Intent intent) {
        YLog.i(TAG, "The onNewIntent of activity:" + activity);
        helper.onActivityNewIntent(activity, intent);
    }

    /**
     * @param activity              the activity of the game
     * @param requestCode          Request Code
     * @param permissions          An array of requested permissions
     * @param grantResults         The grant results for the requested permissions
     *
     * @description: Invoke onRequestPermissionsResult life cycle method of activity
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        YLog.i(TAG, "The onRequestPermissionsResult of activity:" + activity);
        // The permissions and grantResults arrays are passed as received. Their matching indexes
        // pair each permission with its result.
        helper.onActivityRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * @param activity the activity of the game
     * @param outState the saved instance state
     * @param persistentState the persistable saved state
     *
     * @description: Only logs the onSaveInstanceState call of the activity
     */
    public static void onActivitySaveInstanceState(Activity activity, Bundle outState, PersistableBundle persistentState) {
        // Nothing is forwarded to CoreHelper here.
        YLog.i(TAG, "The onActivitySaveInstanceState of activity:" + activity);
    }

    /**
     * @param activity the activity of the game
     * @param configuration The user has changed the current system configuration information
     *
     * @description: Only logs the configuration change of the activity
     */
    public static void onActivityConfigChange(Activity activity, Configuration configuration) {
        // Unlike the application-level onConfigurationChanged, this neither notifies CoreHelper
        // nor initializes the locale again.
        YLog.i(TAG, "The onActivityConfigChange of activity:" + activity);
    }

    /**
     *
     * @param activity the activity of the game
     * @description: Invoke onBackPressed life cycle method of activity
     */
    public static void onBackPressed(Activity activity) {
        YLog.i(TAG, "The onBackPressed of activity:" + activity);
        helper.onActivityBackPressed(activity);
    }

    /**
     * Forwards to Yodo1Analytics.setAgeRestrictedUser
     */
    public static void setTagForUnderAgeOfConsent(boolean consent) {
        YLog.i(TAG, "The setTagForUnderAgeOfConsent method is called...underAgeOfConsent:" + consent);
        // Writes the same shared privacy state as Yodo1Analytics. Passing true marks the user as
        // age restricted.
        Yodo1Analytics.setAgeRestrictedUser(consent);
    }

    /**
     * Forwards to Yodo1Analytics.isAgeRestrictedUser
     */
    public static boolean getTagForUnderAgeOfConsent(){
        YLog.i(TAG, "The getTagForUnderAgeOfConsent method is called...");
        // Reads the same flag that setTagForUnderAgeOfConsent and
        // Yodo1Analytics.setAgeRestrictedUser write.
        return Yodo1Analytics.isAgeRestrictedUser();
    }

    /**
     * Forwards to Yodo1Analytics.setHasUserConsent
     */
    public static void setUserConsent(boolean setUserConsent) {
        YLog.i(TAG, "The setUserConsent method is called...setUserConsent:" + setUserConsent);
        // Each consent setter here also sends the updated privacy object to AnalyticsHelper
        // through Yodo1Analytics.
        Yodo1Analytics.setHasUserConsent(setUserConsent);
    }

    /**
     * Forwards to Yodo1Analytics.isHasUserConsent
     */
    public static boolean getUserConsent() {
        YLog.i(TAG, "The getUserConsent method is called...");
        return Yodo1Analytics.isHasUserConsent();
    }

    /**
     * Forwards to Yodo1Analytics.setDoNotSell
     */
    public static void setDoNotSell(boolean doNotSell) {
        YLog.i(TAG, "The setDoNotSell method is called...doNotSell:" + doNotSell);
        Yodo1Analytics.setDoNotSell(doNotSell);
    }

    /**
     * Forwards to Yodo1Analytics.isDoNotSell
     */
    public static boolean getDoNotSell() {
        YLog.i(TAG, "The getDoNotSell method is called...");
        return Yodo1Analytics.isDoNotSell();
    }

    /**
     * Shows the user consent dialog
     */
    public static void showUserConsent(Yodo1UserContentCallback yodo1UserContentCallback) {
        YLog.i(TAG, "The showUserConsent method is called...");
        // Only the callback is passed; no activity is supplied by this method.
        uiHelper.showUserConsent(yodo1UserContentCallback);
    }

}
