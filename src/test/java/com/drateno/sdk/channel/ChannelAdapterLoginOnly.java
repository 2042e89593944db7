/*
 * Names a channel for the tests that pairs the Drateno account adapter with an empty basic
 * adapter, answering the factory with class objects rather than instances.
 */
package com.drateno.sdk.channel;

import com.drateno.sdk.account.AccountAdapterDrateno;
import com.drateno.sdk.adapter.ChannelAdapterBase;
import com.drateno.sdk.adapter.function.BasicAdapterBase;

/**
 * A test's channel, loaded by ChannelAdapterFactory for the code "LoginOnly": it logs in with the
 * Drateno account screen and has no pay adapter; its lifecycle hooks do nothing.
 */
public class ChannelAdapterLoginOnly extends ChannelAdapterBase {

    /**
     * Adds nothing, so the base class's behavior applies unchanged; only its class is handed out.
     */
    public static class Basic extends BasicAdapterBase {
    }

    @Override
    public String getChannelCode() {
        return "LoginOnly";
    }

    @Override
    public String getSDKVersion() {
        return "test";
    }

    @Override
    public Class<?> getAccountAdapterClass() {
        return AccountAdapterDrateno.class;
    }

    @Override
    public Class<?> getBasicAdapterClass() {
        return Basic.class;
    }
}
