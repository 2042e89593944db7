/*
 * Serves Unity's utility calls by delegating to Yodo1GameUtils, Yodo1Game and YSdkUtils, and most
 * calls return their value synchronously. The current activity is fetched from Yodo1Builder on
 * each call rather than kept. The alert dialog, exit and activation-code check answer Unity later
 * through UnityYodo1SDK.unitySendMessage. showAlert names its target directly, while exit and
 * verifyActivationcode first store the target in UnityFlag.UnitySend and then send a JSON string
 * tagged with resulType. showAlert and exit run their UI work on the activity's UI thread and
 * return silently when there is no activity.
 */
package com.drateno.android.sdk.unity;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.callback.Yodo1VerifyCodeCallback;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YSdkUtils;
import com.drateno.android.sdk.open.Yodo1Game;
import com.drateno.android.sdk.open.Yodo1GameUtils;
import com.drateno.android.sdk.view.ConfirmDialog;
import com.drateno.bridge.interfaces.Yodo1UtilsInterface;
import com.drateno.sdk.adapter.callback.ChannelSDKPayCallback;
import com.drateno.sdk.adapter.callback.Yodo1ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityYodo1Utils implements Yodo1UtilsInterface {
    private static final String TAG = "UnityYodo1Utils";

    public UnityYodo1Utils() {
    }

    @Override
    public String getDeviceId() {
        YLog.i(TAG, "Unity call Android --- getDeviceId ...");
        Activity activity = Yodo1Builder.getInstance().getActivity();
        // Unlike getUserId, the device ID lookup is given the current activity.
        String deviceId = Yodo1GameUtils.getDeviceId(activity);
        return deviceId;
    }

    @Override
    public String getUserId() {
        YLog.i(TAG, "Unity call Android --- getUserId ...");
        String userId = Yodo1GameUtils.getUserId();
        return userId;
    }

    @Override
    public String getConfigParameter(String key) {
        YLog.i(TAG, "Unity call Android --- getConfigParameter ...");
        String value = Yodo1GameUtils.getConfigParameter(key);
        return value;
    }

    @Override
    public void moreGame() {
        YLog.i(TAG, "Unity call Android --- moreGame ...");
        Activity activity = Yodo1Builder.getInstance().getActivity();
        Yodo1Game.moreGame(activity);
    }

    @Override
    public boolean hasMoreGame() {
        YLog.i(TAG, "Unity call Android --- hasMoreGame ...");
        boolean isHave = Yodo1Game.hasMoreGame();
        return isHave;
    }

    @Override
    public void openCommunity() {
        YLog.i(TAG, "Unity call Android --- openCommunity ...");
        Activity activity = Yodo1Builder.getInstance().getActivity();
        Yodo1Game.openCommunity(activity, null);
    }

    @Override
    public boolean hasCommunity() {
        YLog.i(TAG, "Unity call Android --- hasCommunity ...");
        boolean isHave = Yodo1Game.hasCommunity();
        return isHave;
    }

    @Override
    public void openBBS() {
        YLog.i(TAG, "Unity call Android --- openBBS ...");
        Activity activity = Yodo1Builder.getInstance().getActivity();
        Yodo1Game.openBBS(activity);
    }

    @Override
    public void openFeedback() {
        YLog.i(TAG, "Unity call Android --- openFeedback ...");
        Activity activity = Yodo1Builder.getInstance().getActivity();
        Yodo1Game.openFeedback(activity);
    }

    @Override
    public String getVersion() {
        YLog.i(TAG, "Unity call Android --- getVersion ...");
        String version = Yodo1GameUtils.getVersionName();
        return version;
    }

    @Override
    public String getPublishChannelCode() {
        YLog.i(TAG, "Unity call Android --- getPublishChannelCode ...");
        String channelCode = Yodo1GameUtils.getPublishChannelCode();
        return channelCode;
    }

    @Override
    public String getSdkcode() {
        YLog.i(TAG, "Unity call Android --- getSdkcode ...");
        // The SDK code is looked up from the Application object rather than from the current
        // activity.
        Application app = Yodo1Builder.getInstance().getApplication();
        return YSdkUtils.getSdkCode(app);
    }

    @Override
    public void openReviewPage() {
        YLog.i(TAG, "Unity call Android --- openReviewPage ...");
        Yodo1GameUtils.openReviewPage();
    }

    @Override
    public void openWebPage(String url, String title) {
        YLog.i(TAG, "Unity call Android --- openWebPage ...");
        Yodo1GameUtils.openWebPage(url, title);
    }

    @Override
    public void openWebPage(String url) {
        YLog.i(TAG, "Unity call Android --- openWebPage ...");
        Yodo1GameUtils.openWebPage(url);
    }

    @Override
    public void showAlert(final String title, final String message, final String positive,
                          final String negative, final String neutral, final String gameObjectName,
                          final String callbackMethodName) {
        YLog.i(TAG, "Unity call Android --- showAlert ...");
        final Activity activity = Yodo1Builder.getInstance().getActivity();
        // Without an activity there is nothing to host the dialog, so the call returns and Unity
        // never gets an answer.
        if (activity == null) {
            return;
        }
        // Android views may only be built and shown on the main thread, and Unity calls may arrive
        // on another thread, so the dialog is created inside runOnUiThread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ConfirmDialog materialDialog = new ConfirmDialog(activity);
                // The dialog is not cancelable, so back presses and outside taps cannot close it.
                // It closes only through a button, and every close sends one of the three results.
                materialDialog.setCancelable(false);
                materialDialog.setTitle(title);
                materialDialog.setMessage(message);
                // Unity receives "1" for positive, "2" for neutral and "0" for negative
                materialDialog.setPositiveButton(positive, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each button dismisses the dialog first and then tells Unity, so the
                        // dialog is already closing when the game receives the choice.
                        materialDialog.dismiss();
                        UnityYodo1SDK.unitySendMessage(gameObjectName, callbackMethodName, "1");
                    }
                });
                materialDialog.setNeutralButton(neutral, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialog.dismiss();
                        UnityYodo1SDK.unitySendMessage(gameObjectName, callbackMethodName, "2");
                    }
                });
                materialDialog.setNegativeButton(negative, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialog.dismiss();
                        UnityYodo1SDK.unitySendMessage(gameObjectName, callbackMethodName, "0");
                    }
                });
                // If show() throws, the error is only logged and no button result is ever sent.
                try {
                    materialDialog.setCancelable(false).show();
                } catch (Exception e) {
                    YLog.i(TAG, e);
                }

            }
        });

    }

    @Override
    public void exit(String gameObjectName, String callbackMethodName) {
        YLog.i(TAG, "Unity call Android --- exit ...");
        // The Unity target is stored before exit starts. The result is sent later as JSON through
        // the single-argument unitySendMessage.
        UnityFlag.UnitySend.setObjectName(gameObjectName);
        UnityFlag.UnitySend.setMethodName(callbackMethodName);
        final Activity activity = Yodo1Builder.getInstance().getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The channel's exit flow runs on the UI thread. Its callback sends
                // {"resulType":3000,"code":resultCode} and drops error_code and msg.
                Yodo1Game.exit(activity, new ChannelSDKPayCallback() {
                    @Override
                    public void onResult(int resultCode, int error_code, String msg) {
                        String result = null;
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("resulType", 3000);
                            jo.put("code", resultCode);
                            result = jo.toString();
                            UnityYodo1SDK.unitySendMessage(result);
                        } catch (Exception e) {
                            // A JSON failure is only printed, so Unity receives nothing for this
                            // exit.
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }

    @Override
    public String getCountryCode() {
        YLog.i(TAG, "Unity call Android --- getCountryCode ...");
        String code = Yodo1GameUtils.getCountryCode();
        return code;
    }

    @Override
    public void verifyActivationcode(String code, String gameObjectName,
                                     String callbackMethodName) {
        YLog.i(TAG, "Unity call Android --- verifyActivationCode ...");
        UnityFlag.UnitySend.setObjectName(gameObjectName);
        UnityFlag.UnitySend.setMethodName(callbackMethodName);
        // Replies under resulType 7001 with the result value, the reward object, its description,
        // and the error message and code. If reward or rewardDes is null, org.json's put leaves
        // that key out. A JSONException is printed and no reply is sent.
        Yodo1Game.verifyActivationCode(code, new Yodo1VerifyCodeCallback() {
            @Override
            public void onResult(Yodo1ResultCallback.ResultCode resultCode, int errorCode, String errorMsg,
                                 JSONObject reward, String rewardDes) {
                try {
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("resulType", 7001);
                    resultJson.put("code", resultCode.value());
                    resultJson.put("reward", reward);
                    resultJson.put("rewardDes", rewardDes);
                    resultJson.put("errorMsg", errorMsg);
                    resultJson.put("errorCode", errorCode);
                    String result = resultJson.toString();
                    UnityYodo1SDK.unitySendMessage(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setLocalLanguage(String language) {
        YLog.i(TAG, "Unity call Android --- saveSelectLanguage ...");
        // The chosen language is passed along with the current activity and is not echoed back to
        // Unity.
        Yodo1GameUtils.setLocalLanguage(Yodo1Builder.getInstance().getActivity(), language);
    }

    @Override
    public String getTermsLink() {
        YLog.i(TAG, "Unity call Android --- getTermsLink ...");
        // The terms, policy and child-privacy links are returned exactly as Yodo1GameUtils gives
        // them, with no checks here.
        return Yodo1GameUtils.getTermsLink();
    }

    @Override
    public String getPolicyLink() {
        YLog.i(TAG, "Unity call Android --- getPolicyLink ...");
        return Yodo1GameUtils.getPolicyLink();
    }

    @Override
    public String getChildPrivacy() {
        YLog.i(TAG, "Unity call Android --- getPolicyLink ...");
        return Yodo1GameUtils.getChildPrivacy();
    }

    @Override
    public void saveToNativeRuntime(String key, String value) {
        YLog.i(TAG, "Unity call Android --- saveToNativeRuntime ...");
        // Paired with getNativeRuntime below, which takes the same key.
        Yodo1GameUtils.saveToNativeRuntime(key, value);
    }

    @Override
    public String getNativeRuntime(String key) {
        YLog.i(TAG, "Unity call Android --- getNativeRuntime ...");
        return Yodo1GameUtils.getNativeRuntime(key);
    }
}
