/*
 * Bridges calls from Unity to the Android game SDK. Every method logs the call, fetches the
 * current activity from the Yodo1Builder singleton where one is needed, and passes the work to
 * static helpers on Yodo1GameUtils, Yodo1Game or YPropertiesUtils, returning their value
 * unchanged. Results that arrive later go back to Unity as strings through
 * UnityYodo1SDK.unitySendMessage, addressed to the game object and method name the caller
 * supplied. The dialog and exit paths post their work to the activity's UI thread and return at
 * once, and they do nothing when no activity is available.
 */
package com.drateno.android.sdk.unity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.callback.Yodo1VerifyCodeCallback;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YPropertiesUtils;
import com.drateno.android.sdk.open.Yodo1Game;
import com.drateno.android.sdk.open.Yodo1GameUtils;
import com.drateno.bridge.interfaces.Yodo1UtilsInterface;
import com.drateno.sdk.adapter.callback.ChannelSDKCallback;
import com.drateno.sdk.adapter.callback.Yodo1ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityYodo1Utils implements Yodo1UtilsInterface {

    private static final String TAG = "UnityYodo1Utils";

    @Override
    public String getDeviceId() {

        YLog.d(TAG,"Unity call Android --- getDeviceId ...");
        return Yodo1GameUtils.getDeviceId(Yodo1Builder.getInstance().getActivity());
    }

    /**
     * 获取用户openid
     * @return openid
     */
    public String getUserId(){
        YLog.d(TAG,"Unity call Android --- getUserId ...");
        return Yodo1GameUtils.getUserId();
    }

    @Override
    public String getConfigParameter(String key) {

        YLog.d(TAG,"Unity call Android --- getConfigParameter ...");
        return Yodo1GameUtils.getConfigParameter(key);
    }

    /**
     * more 游戏
     */
    @Override
    public void moreGame() {

        YLog.d(TAG,"Unity call Android --- moreGame ...");
        Yodo1Game.moreGame(Yodo1Builder.getInstance().getActivity());
    }

    /**
     * 喜爱游戏和广告游戏
     */
    @Override
    public boolean hasMoreGame() {

        YLog.d(TAG,"Unity call Android --- hasMoreGame ...");
        return  Yodo1Game.hasMoreGame();
    }

    /**
     * 打开问答社区  默认
     */
    @Override
    public void openCommunity() {

        YLog.d(TAG,"Unity call Android --- openCommunity ...");
        Yodo1Game.openCommunity(Yodo1Builder.getInstance().getActivity(),null);
    }

    /**
     * 是否有问答社区功能
     */
    @Override
    public boolean hasCommunity() {

        YLog.d(TAG,"Unity call Android --- hasCommunity ...");
        return Yodo1Game.hasCommunity();
    }

    /**
     * 打开论坛
     */
    @Override
    public void openBBS() {

        YLog.d(TAG,"Unity call Android --- openBBS ...");
        Yodo1Game.openBBS(Yodo1Builder.getInstance().getActivity());
    }

    @Override
    public void openFeedback() {

        YLog.d(TAG,"Unity call Android --- openFeedback ...");
        Yodo1Game.openFeedback(Yodo1Builder.getInstance().getActivity());
    }

    @Override
    public String getVersion() {

        YLog.d(TAG,"Unity call Android --- getVersion ...");
        return Yodo1GameUtils.getVersionName();
    }

    public String getPublishChannelCode(){
        YLog.d(TAG,"Unity call Android --- getPublishChannelCode ...");
        return Yodo1GameUtils.getPublishChannelCode();
    }

    public String getSdkcode(){
        YLog.d(TAG,"Unity call Android --- getSdkcode ...");
        // Read from the basic configuration under the literal key "sdk_code", not through
        // Yodo1GameUtils as the other getters are.
        return YPropertiesUtils.getInstance().getBasicConfigValue("sdk_code");
    }

    /**
     * 打开 APP Review
     */
    @Override
    public void openReviewPage() {

        YLog.d(TAG,"Unity call Android --- openReviewPage ...");
        Yodo1GameUtils.openReviewPage();
    }

    /**
     * 打开网页
     * @param valuePaireJson 业务数据
     */
    public void openWebPage(String url,String valuePaireJson){

        YLog.d(TAG,"Unity call Android --- openWebPage ...");
        Yodo1GameUtils.openWebPage(url,valuePaireJson);
    }

    /**
     * 打开网页
     */
    @Override
    public void openWebPage(String url) {
        YLog.d(TAG,"Unity call Android --- openWebPage ...");
        Yodo1GameUtils.openWebPage(url);
    }

    /**
     * 调用Android 弹出 dialog
     */
    @Override
    public void showAlert(final String title, final String message, final String positiveButton,
                          final String negativeButton, final String neutralButton, final String objectName,
                          final String callbackMethod) {
        YLog.d(TAG,"Unity call Android --- showAlert ...");
        // Read once here and captured by the runnable, so the dialog is built on this activity
        // even if Yodo1Builder's activity changes before the UI thread runs it.
        final Activity activity = Yodo1Builder.getInstance().getActivity();
        if (activity == null){
            return;
        }

        // An AlertDialog must be built and shown on the main thread, and this call may arrive on
        // another thread, so the work is posted and the method returns before the dialog appears.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Wraps the activity in a fixed theme resource id, so the dialog takes that style
                // rather than the activity's own theme.
                ContextThemeWrapper ctw = new ContextThemeWrapper(activity, 16974123);
                AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

                // A null title or message is not set at all, but an empty string is still set.
                if (null != title){
                    builder.setTitle(title);
                }

                if (null != message){
                    builder.setMessage(message);
                }

                // Each button appears only when its label is non-null and non-empty. The choice
                // goes back to Unity as the third argument: "1" for positive, "2" for neutral and
                // "0" for negative.
                if (positiveButton != null && !positiveButton.isEmpty()) {
                    builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UnityYodo1SDK.unitySendMessage(objectName, callbackMethod, "1");
                        }
                    });
                }

                if (neutralButton != null && !neutralButton.isEmpty()) {
                    builder.setNeutralButton(neutralButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UnityYodo1SDK.unitySendMessage(objectName, callbackMethod, "2");
                        }
                    });
                }
                if (negativeButton != null && !negativeButton.isEmpty()) {
                    builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UnityYodo1SDK.unitySendMessage(objectName, callbackMethod, "0");
                        }
                    });
                }

                // Reports "0", the same code as the negative button, so Unity receives the same
                // value for a cancel and a negative press.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        UnityYodo1SDK.unitySendMessage(objectName, callbackMethod, "0");
                    }
                });

                // Turns off dismissal by the back key and by touches outside the dialog, so the
                // user leaves the dialog through one of the buttons.
                builder.setCancelable(false);
                builder.show();
            }
        });

    }

    @Override
    public void exit(final String gameObject,final String callbackName) {
        YLog.d(TAG,"Unity call Android --- exit ...");
        final Activity activity = Yodo1Builder.getInstance().getActivity();

        if(activity == null){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only status is forwarded. The channel callback's errorCode and params are
                // dropped, so Unity sees only the status code.
                Yodo1Game.exit(activity, new ChannelSDKCallback() {
                    @Override
                    public void onResult(int status, int errorCode, String params) {

                        try {
                            // For a status of 1 the message sent is {"code":1}.
                            JSONObject object = new JSONObject();
                            object.put("code",status);
                            UnityYodo1SDK.unitySendMessage(gameObject,callbackName, object.toString());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }

    @Override
    public String getCountryCode(){

        YLog.d(TAG,"Unity call Android --- getCountryCode ...");
        return Yodo1GameUtils.getCountryCode();
    }

    @Override
    public void verifyActivationcode(String activationCode, final String gameObject, final String callbackName) {
        YLog.d(TAG,"Unity call Android --- verifyActivationcode ...");

        // Unlike exit, this runs on the calling thread and needs no activity; each callback result
        // produces one JSON reply to Unity.
        Yodo1Game.verifyActivationcode(activationCode, new Yodo1VerifyCodeCallback() {
            @Override
            public void onResult(Yodo1ResultCallback.ResultCode resultCode, int errorCode, String errorMsg, JSONObject reward, String rewardDes) {
                try {
                    JSONObject object = new JSONObject();
                    // The key is spelled "resulType" and its value is fixed at 7001, so parsing on
                    // the Unity side must match both exactly.
                    object.put("resulType",7001);
                    object.put("code",resultCode.value());
                    // With org.json, putting a null value removes the key, so a null reward,
                    // rewardDes or errorMsg is left out of the message instead of being sent as
                    // null.
                    object.put("reward",reward);
                    object.put("rewardDes",rewardDes);
                    object.put("errorMsg",errorMsg);

                    UnityYodo1SDK.unitySendMessage(gameObject,callbackName, object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setLocalLanguage(String language){
        YLog.d(TAG,"Unity call Android --- saveSelectLanguage ...");
        Yodo1GameUtils.setLocalLanguage(Yodo1Builder.getInstance().getActivity(),language);
    }

    @Override
    public String getTermsLink(){
        YLog.d(TAG,"Unity call Android --- getTermsLink ...");
        return Yodo1GameUtils.getTermsLink();
    }

    @Override
    public String getPolicyLink() {
        YLog.d(TAG,"Unity call Android --- getPolicyLink ...");
        return Yodo1GameUtils.getPolicyLink();
    }

    @Override
    public void  saveToNativeRuntime(String key,String valuePaireJson){
        YLog.d(TAG,"Unity call Android --- saveToNativeRuntime ...");
        // valuePaireJson is passed on as a plain string and is not parsed in this method.
        Yodo1GameUtils.saveToNativeRuntime(key, valuePaireJson);
    }

    @Override
    public boolean IsChineseMainland() {
        YLog.d(TAG,"Unity call Android --- IsChineseMainland ...");
        return Yodo1GameUtils.IsChineseMainland();
    }

    public String getNativeRuntime(String key) {
        YLog.d(TAG,"Unity call Android --- getNativeRuntime ...");
        return Yodo1GameUtils.getNativeRuntime(key);
    }
}
