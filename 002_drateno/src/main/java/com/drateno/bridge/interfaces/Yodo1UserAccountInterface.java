/*
 * Declares the account calls Unity makes through the bridge's userAccount() instance.
 */
package com.drateno.bridge.interfaces;

/**
 * Account calls from Unity: login, switch and logout (results go back to the given Unity object
 * and method), the user, leaderboards, achievements, cloud save and screen recording.
 */
public interface Yodo1UserAccountInterface {

    void login(String gameObject, String callback);

    /**
     * This login form and changeAccount take the same loginType and params pair, placed before the
     * Unity object and callback.
     */
    void login(int loginType, String params, String gameObject, String callback);

    void changeAccount(int loginType, String params, String gameObject, String callback);

    void logout(String gameObject, String callback);

    void sumbitUser(String user);

    /**
     * isLogin and isCaptureSupported return their answer directly. The other queries,
     * getAchievementSteps and loadToCloud, answer through a named Unity object and method.
     */
    boolean isLogin();

    void leaderboardsOpen();

    void updateScore(String leaderboardID, long score);

    void achievementsOpen();

    void achievementsUnlock(String achievementId);

    void achievementsUnlock(String achievementId, int number);

    void getAchievementSteps(String gameObject, String callback);

    void saveToCloud(String saveName, String content);

    void loadToCloud(String name, String gameObject, String callback);

    void showRecordVideo();

    boolean isCaptureSupported();
}
