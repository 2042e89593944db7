/*
 * Gives every account operation of a channel a default that either does nothing or reports no
 * support, so a channel subclass overrides only what its SDK offers. The boolean methods also
 * answer whether the channel acted: false tells the caller nothing was done. logout and
 * loadToCloud cannot answer by returning false, so they answer through their callback at once.
 */
package com.drateno.sdk.adapter.function;

import android.app.Activity;
import android.content.Context;

import com.drateno.sdk.adapter.callback.ChannelSDKCallback;
import com.drateno.sdk.adapter.callback.ChannelSDKLoginCallback;
import com.drateno.sdk.adapter.entity.User;

/**
 * The account part of a channel: login, logout, user data, leaderboards, achievements, cloud save
 * and screen recording. By default a channel has none of these: hasSupport is false and every
 * boolean answer is false (not done, or not taken over).
 */
public abstract class AccountAdapterBase {

    /**
     * Whether the channel has its own login. When false the SDK logs in by device instead.
     */
    public boolean hasSupport() {
        return false;
    }

    /**
     * Starts the channel login; the result arrives through callback. Returns true when the login
     * was started.
     */
    public boolean login(Activity activity, boolean isChange, String extra, ChannelSDKLoginCallback callback) {
        // Returning false also means callback is never used, so the caller must not wait on it.
        return false;
    }

    /**
     * A channel without its own logout has nothing to end remotely, so the logout succeeds at once.
     */
    public void logout(Activity activity, ChannelSDKCallback callback) {
        // Runs on the caller's thread before logout returns, so a null callback throws here.
        callback.onResult(1, 0, "");
    }

    /**
     * Called with the user center's answer to a channel login. Returning true keeps the result from
     * the game's listener (the channel reports it itself).
     */
    public boolean loginCallback(Activity activity, boolean isChange, String extra, int opsResult, String msg) {
        return false;
    }

    /**
     * Called after the logged-in user was saved. Returning true stops the normal result path.
     */
    public boolean saveLoginUserInfo(Activity activity, User user, String extra) {
        return false;
    }

    /**
     * Receives the game's role data after the SDK merged it into the current user.
     */
    public void submitUser(Activity activity, User user) {
    }

    /**
     * Runtime permissions the channel login needs; none by default.
     */
    public String[] getLoginPermissions() {
        // Returns a new empty array rather than null, so callers can loop over it without a check.
        return new String[0];
    }

    /**
     * Whether the channel SDK itself has a logged-in user.
     */
    public boolean isLoggin(Context context) {
        // Ignores context and returns false, whatever the SDK's own login state is.
        return false;
    }

    public boolean openLeaderboards(Activity activity) {
        return false;
    }

    public boolean openAssignLeaderboards(Activity activity, String leaderboardId) {
        return false;
    }

    public boolean updateScore(Activity activity, String leaderboardId, long score) {
        return false;
    }

    public boolean achievementsOpen(Activity activity) {
        return false;
    }

    public boolean achievementsUnlock(Activity activity, String achievementId, int step) {
        return false;
    }

    /**
     * Returns true when the request was made; the steps then arrive through callback.
     */
    public boolean getAchievementSteps(Activity activity, ChannelSDKCallback callback) {
        // The default returns false without ever calling callback, so a caller should wait for the
        // callback only after a true return.
        return false;
    }

    public void saveToCloud(Context context, String key, String value) {
    }

    /**
     * Without a cloud save the load fails at once (status 0) with no data.
     */
    public void loadToCloud(Context context, String key, ChannelSDKCallback callback) {
        // Calls back on the caller's thread, so a null callback fails here instead of being
        // ignored.
        callback.onResult(0, 0, "");
    }

    public boolean isCaptureSupported(Activity activity) {
        return false;
    }

    /**
     * Starts the channel's screen recording. Returns true when it was started.
     */
    public boolean screenRecording(Activity activity) {
        return false;
    }
}
