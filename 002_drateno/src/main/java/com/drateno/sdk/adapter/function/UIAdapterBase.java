/*
 * Supplies the channel's UI hooks with defaults that show nothing, except exit, which falls back
 * to the SDK's exit dialog. Each has* query pairs with its action. A caller that gets false from
 * hasMoreGame or hasCommunity has only do-nothing actions left to call.
 */
package com.drateno.sdk.adapter.function;

import android.app.Activity;
import android.widget.FrameLayout;

import com.drateno.android.sdk.view.Yodo1ExitDialog;
import com.drateno.sdk.adapter.callback.ChannelSDKCallback;

/**
 * The UI part of a channel: exit, more games, community, BBS, feedback and the splash logo. By
 * default the channel has no pages of its own, and exit uses the SDK's exit dialog.
 */
public abstract class UIAdapterBase {

    /**
     * Asks whether to leave the game. The default shows the SDK's exit dialog, which reports 1 for
     * confirm and 2 for cancel or Back.
     */
    public void exit(Activity activity, ChannelSDKCallback callback) {
        Yodo1ExitDialog.dialog(activity, callback);
    }

    public boolean hasMoreGame() {
        return false;
    }

    public void moreGame(Activity activity) {
    }

    public boolean hasCommunity() {
        return false;
    }

    /**
     * The default never calls callback, so callers should check hasCommunity first rather than
     * wait for a result.
     */
    public void openCommunity(Activity activity, ChannelSDKCallback callback) {
    }

    public void openBBS(Activity activity) {
    }

    public void openFeedback(Activity activity) {
    }

    /**
     * Name of the channel's splash logo; empty when the channel shows none.
     */
    public String getChannelLogoName(Activity activity) {
        return "";
    }

    /**
     * Whether the Drateno logo is shown on the splash after the channel's own.
     */
    public boolean isShowYodo1Logo(Activity activity) {
        // Does not depend on getChannelLogoName: by default the SDK logo is shown even when the
        // channel logo name is empty.
        return true;
    }

    /**
     * Shows the channel's splash logo, named logoName, in layout.
     */
    public void showChannelLogo(Activity activity, FrameLayout layout, String logoName) {
    }
}
