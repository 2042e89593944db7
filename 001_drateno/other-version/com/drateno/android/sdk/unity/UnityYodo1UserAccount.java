/*
 * Bridges Unity's account, leaderboard, achievement, cloud-save and screen-recording calls onto
 * Yodo1UserCenter, using the current activity from Yodo1Builder. Calls that expect a reply first
 * store the Unity game object and method names in UnityFlag.UnitySend, then start the SDK request.
 * Results come back later as JSON strings through UnityYodo1SDK.unitySendMessage. Login, switch,
 * logout and register results reach Unity only through the account listener that init() registers.
 * Each JSON carries a resulType number that tells Unity which operation it answers, plus a code
 * and either an error code or data.
 */
package com.drateno.android.sdk.unity;

import android.app.Activity;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.callback.Yodo1AccountListener;
import com.drateno.android.sdk.constants.LoginType;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.open.Yodo1UserCenter;
import com.drateno.bridge.interfaces.Yodo1UserAccountInterface;
import com.drateno.sdk.adapter.callback.Yodo1ResultCallback;
import com.drateno.sdk.adapter.callback.Yodo1ResultCallback.ResultCode;
import com.drateno.sdk.adapter.entity.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityYodo1UserAccount implements Yodo1UserAccountInterface {

    private static final String TAG = "[UnityYodo1UserAccount]";

    /**
     * Registers one listener with Yodo1UserCenter that forwards every account event as JSON: login
     * under 3001, logout under 3002, account switch under 3003 and register under 3004.
     */
    public static void init() {
        Yodo1UserCenter.setListener(new Yodo1AccountListener() {
            @Override
            public void onLogin(LoginType loginType, ResultCode code, int error) {
                // On success the error is sent as 0 and the current user from
                // Yodo1UserCenter.getUser() is attached as data. On failure the listener's error
                // code is sent and no data key appears.
                if (code == ResultCode.Success) {
                    UnityYodo1SDK.unitySendMessage(convertResultToJsonString(3001,
                            code, 0, Yodo1UserCenter.getUser()));
                } else {
                    UnityYodo1SDK.unitySendMessage(convertResultToJsonString(3001,
                            code, error, null));
                }
            }

            @Override
            public void onSwitchAccount(LoginType loginType, ResultCode code, int error) {
                // Uses the same split as onLogin, under resulType 3003, so after a successful
                // switch Unity receives the new current user.
                if (code == ResultCode.Success) {
                    UnityYodo1SDK.unitySendMessage(convertResultToJsonString(3003,
                            code, 0, Yodo1UserCenter.getUser()));
                } else {
                    UnityYodo1SDK.unitySendMessage(convertResultToJsonString(3003,
                            code, error, null));
                }
            }

            @Override
            public void onLogout(ResultCode code, int error) {
                // Logout and register never attach a user, and the error code is passed through as
                // given whatever the result.
                UnityYodo1SDK.unitySendMessage(convertResultToJsonString(3002, code, error, null));
            }

            @Override
            public void onRegist(ResultCode code, int error) {
                UnityYodo1SDK.unitySendMessage(convertResultToJsonString(3004, code, error, null));
            }
        });
    }

    /**
     * Cloud save and load go ahead only when this reports a channel login for the current
     * activity.
     */
    private static boolean isConnected() {
        Activity activity = Yodo1Builder.getInstance().getActivity();
        boolean isConnected = Yodo1UserCenter.isLoginByChannel(activity);
        YLog.i("Yodo1SDK,isConnected:" + isConnected);
        return isConnected;
    }

    /**
     * Builds the message for account events. For example, a failed login with error 5 gives
     * {"resulType":3001,"code":<resultCode.value()>,"error_code":5} with no data key. On a
     * JSONException it logs the error and returns the empty string, and that empty string is still
     * sent to Unity.
     */
    private static String convertResultToJsonString(int code, ResultCode resultCode, int error_code, User user) {
        String result = "";
        JSONObject jo;
        try {
            jo = new JSONObject();
            JSONObject userJO;
            if (user != null) {
                // The user's own JSON is copied and given an extra userId field holding
                // getOpsUid(). JSONObject.put replaces any userId already present.
                userJO = new JSONObject(user.toJson());
                userJO.put("userId", user.getOpsUid());
                jo.put("data", userJO);
            }
            jo.put("resulType", code);
            jo.put("code", resultCode.value());
            jo.put("error_code", error_code);
            result = jo.toString();
        } catch (JSONException e) {
            YLog.i("convertResultToJsonString", e);
        }
        return result;
    }

    /**
     * Builds the cloud-load reply under resulType 6001. Callers pass code 1 with the loaded value
     * on success and code 2 with an empty value otherwise, and always echo the save name.
     */
    private static String convertCloudResultToJsonString(int resultCode, String value, String name) {
        String result = "";
        JSONObject jo;
        try {
            jo = new JSONObject();
            jo.put("resulType", 6001);
            jo.put("code", resultCode);
            jo.put("saveValue", value);
            jo.put("saveName", name);
            result = jo.toString();
        } catch (JSONException e) {
            YLog.i("convertCloudResultToJsonString", e);
        }
        return result;
    }

    @Override
    public void login(String gameObjectName, String callbackMethodName) {
        YLog.i(TAG, "login ...");
        // The target is stored before the SDK call so it is already in place when a result is
        // sent. These are shared settings, so each call like this overwrites the target set by the
        // previous one.
        UnityFlag.UnitySend.setObjectName(gameObjectName);
        UnityFlag.UnitySend.setMethodName(callbackMethodName);
        Yodo1UserCenter.login(Yodo1Builder.getInstance().getActivity());
    }

    @Override
    public void login(int type, String token, String gameObjectName, String callbackMethodName) {
        YLog.i(TAG, "login ...");
        UnityFlag.UnitySend.setObjectName(gameObjectName);
        UnityFlag.UnitySend.setMethodName(callbackMethodName);
        LoginType loginType;
        // Only type 1 selects device login. Every other value, including 0 and negatives, falls
        // back to channel login with the given token.
        if (type == 1) {
            loginType = LoginType.Device;
        } else {
            loginType = LoginType.Channel;
        }
        Yodo1UserCenter.login(Yodo1Builder.getInstance().getActivity(), loginType, token);
    }

    @Override
    public void changeAccount(int type, String token, String gameObjectName,
                              String callbackMethodName) {
        YLog.i(TAG, "changeAccount ...");
        UnityFlag.UnitySend.setObjectName(gameObjectName);
        UnityFlag.UnitySend.setMethodName(callbackMethodName);
        LoginType loginType;
        // Uses the same type mapping as login. The outcome comes back through onSwitchAccount as
        // resulType 3003.
        if (type == 1) {
            loginType = LoginType.Device;
        } else {
            loginType = LoginType.Channel;
        }
        Yodo1UserCenter.changeAccount(Yodo1Builder.getInstance().getActivity(), loginType, token);
    }

    @Override
    public void logout(String gameObjectName, String callbackMethodName) {
        YLog.i(TAG, "logout ...");
        UnityFlag.UnitySend.setObjectName(gameObjectName);
        UnityFlag.UnitySend.setMethodName(callbackMethodName);
        Yodo1UserCenter.logout(Yodo1Builder.getInstance().getActivity());
    }

    @Override
    public void submitUser(String userJson) {
        YLog.i(TAG, "submit User...");
        // Parses the Unity-side JSON into a User with User.getEntry and hands it to the SDK.
        // Nothing is reported back to Unity.
        User user = User.getEntry(userJson);
        Yodo1UserCenter.submitUser(Yodo1Builder.getInstance().getActivity(), user);
    }

    @Override
    public boolean isLogin() {
        YLog.i(TAG, "isLogin ...");
        return Yodo1UserCenter.isLogin();
    }

    @Override
    public void leaderboardsOpen() {
        YLog.i(TAG, "leaderboardsOpen ...");
        Yodo1UserCenter.openLeaderboards(Yodo1Builder.getInstance().getActivity());
    }

    @Override
    public void updateScore(String leaderboardID, long score) {
        YLog.i(TAG, "updateScore ...");
        // The update is dropped without any message when there is no leaderboard ID or no
        // activity. It is also dropped when the score is zero or negative, so a score of 0 is
        // never submitted.
        if (leaderboardID == null || Yodo1Builder.getInstance().getActivity() == null) {
            return;
        }
        if (score > 0) {
            Yodo1UserCenter.updateScore(Yodo1Builder.getInstance().getActivity(), leaderboardID, score);
        }
    }

    @Override
    public void achievementsOpen() {
        YLog.i(TAG, "achievementsOpen ...");
        Yodo1UserCenter.achievementsOpen(Yodo1Builder.getInstance().getActivity());
    }

    @Override
    public void achievementsUnlock(String achievementID) {
        YLog.i(TAG, "achievementsOpen...");
        Yodo1UserCenter.achievementsUnlock(Yodo1Builder.getInstance().getActivity(), achievementID);
    }

    @Override
    public void achievementsUnlock(String achievementID, int step) {
        YLog.i(TAG, "achievementsUnlock ...");
        Yodo1UserCenter.achievementsUnlock(Yodo1Builder.getInstance().getActivity(), achievementID, step);
    }

    @Override
    public void getAchievementSteps(String gameObjectName, String callbackMethodName) {
        YLog.i(TAG, "getAchievementSteps ...");
        UnityFlag.UnitySend.setObjectName(gameObjectName);
        UnityFlag.UnitySend.setMethodName(callbackMethodName);
        // The step data string is forwarded unchanged under resulType 3005. If building the JSON
        // fails, an empty string is still sent.
        Yodo1UserCenter.getAchievementSteps(Yodo1Builder.getInstance().getActivity(), new Yodo1ResultCallback() {
            @Override
            public void onResult(ResultCode code, String data) {
                String result = "";
                JSONObject jo;
                try {
                    jo = new JSONObject();
                    jo.put("resulType", 3005);
                    jo.put("code", code);
                    jo.put("data", data);
                    result = jo.toString();
                } catch (Exception e) {
                    YLog.i("convertResultToJsonString", e);
                }
                UnityYodo1SDK.unitySendMessage(result);

            }
        });
    }

    @Override
    public void saveToCloud(String name, String value) {
        YLog.i(TAG, "saveToCloud ...");
        // Without a channel login the save is skipped and nothing is reported to Unity.
        if (isConnected()) {
            Yodo1UserCenter.saveToCloud(Yodo1Builder.getInstance().getActivity(), name, value);
        }
    }

    @Override
    public void loadToCloud(final String name, String gameObjectName, String callbackMethodName) {
        UnityFlag.UnitySend.setObjectName(gameObjectName);
        UnityFlag.UnitySend.setMethodName(callbackMethodName);
        YLog.i(TAG, "loadToCloud ...");
        // Every path answers Unity exactly once. A player who is not connected and a failed load
        // both get the same reply: code 2 with an empty value.
        if (isConnected()) {
            Yodo1UserCenter.loadToCloud(Yodo1Builder.getInstance().getActivity(), name, new Yodo1ResultCallback() {
                @Override
                public void onResult(ResultCode code, String data) {
                    if (Yodo1ResultCallback.ResultCode.Success == code) {
                        UnityYodo1SDK.unitySendMessage(convertCloudResultToJsonString(1, data, name));
                    } else {
                        UnityYodo1SDK.unitySendMessage(convertCloudResultToJsonString(2, "", name));
                    }
                }
            });
        } else {
            UnityYodo1SDK.unitySendMessage(convertCloudResultToJsonString(2, "", name));
        }
    }

    @Override
    public void screenRecording() {
        YLog.i(TAG, "screenRecording ...");
        Yodo1UserCenter.screenRecording(Yodo1Builder.getInstance().getActivity());
    }

    @Override
    public void initRecord(String limitTime) {
        YLog.i(TAG, "initRecord ...");
        // limitTime is passed through as a string and is not parsed here.
        Yodo1UserCenter.initRecord(Yodo1Builder.getInstance().getActivity(), limitTime);
    }

    @Override
    public void showRecord() {
        YLog.i(TAG, "beginRecordVideo ...");
        Yodo1UserCenter.showRecord(Yodo1Builder.getInstance().getActivity());
    }

    @Override
    public void startRecord() {
        YLog.i(TAG, "startRecord ...");
        Yodo1UserCenter.startRecord(Yodo1Builder.getInstance().getActivity());
    }

    @Override
    public void stopRecord() {
        YLog.i(TAG, "stopRecord ...");
        Yodo1UserCenter.stopRecord(Yodo1Builder.getInstance().getActivity());
    }

    @Override
    public void setRecordType(int recordType) {
        YLog.i(TAG, "setRecordType ...");
        Yodo1UserCenter.setRecordType(Yodo1Builder.getInstance().getActivity(), recordType);
    }

    @Override
    public boolean isRecordSupport() {
        YLog.i(TAG, "isRecordSupport ...");
        // These two queries return the SDK's answer directly instead of sending it as a Unity
        // message.
        return Yodo1UserCenter.isRecordSupport(Yodo1Builder.getInstance().getActivity());
    }

    @Override
    public boolean isRecording() {
        YLog.i(TAG, "isRecording ...");
        return Yodo1UserCenter.isRecording(Yodo1Builder.getInstance().getActivity());
    }

}
