/*
 * Supplies fixed identity strings for the Drateno channel and one adapter class per function area.
 * The account, basic and pay classes listed here cooperate through request codes 60708 and 60709.
 */
package com.drateno.sdk.channel;

import com.drateno.sdk.adapter.ChannelAdapterBase;

/**
 * Maps the "Drateno" channel to its per-function adapters. Each getter returns a class, not an
 * instance.
 */
public class ChannelAdapterDrateno extends ChannelAdapterBase {

    @Override
    public String getChannelCode() {
        // Same literal that ShareAdapterDrateno.getShareCode returns.
        return "Drateno";
    }

    @Override
    public String getSDKVersion() {
        // Fixed literal, not read from any build or manifest data.
        return "6.3.11.0";
    }

    public Class<?> getAccountAdapterClass() {
        return AccountAdapterDrateno.class;
    }

    public Class<?> getBasicAdapterClass() {
        return BasicAdapterDrateno.class;
    }

    public Class<?> getCommunityAdapterClass() {
        return CommunityAdapterDrateno.class;
    }

    public Class<?> getExtraAdapterClass() {
        return ExtraAdapterDrateno.class;
    }

    public Class<?> getPayAdapterClass() {
        return PayAdapterDrateno.class;
    }

    public Class<?> getPushAdapterClass() {
        return PushAdapterDrateno.class;
    }

    public Class<?> getUIAdapterClass() {
        return UIAdapterDrateno.class;
    }
}
