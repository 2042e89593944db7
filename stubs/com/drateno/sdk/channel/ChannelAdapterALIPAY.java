/*
 * Stand-in for the Alipay channel plugin, which is not in the tree. The pay helper asks
 * ChannelAdapterFactory for the channel code "ALIPAY" (PayType.alipay), and the factory loads
 * com.drateno.sdk.channel.ChannelAdapter + code. No payment service stands behind it: its pay
 * adapter keeps PayAdapterBase.pay, which answers unpaid, and its lifecycle hooks do nothing.
 */
package com.drateno.sdk.channel;

import com.drateno.sdk.adapter.ChannelAdapterBase;
import com.drateno.sdk.adapter.function.BasicAdapterBase;
import com.drateno.sdk.adapter.function.PayAdapterBase;

public class ChannelAdapterALIPAY extends ChannelAdapterBase {

    public static class Pay extends PayAdapterBase {
    }

    public static class Basic extends BasicAdapterBase {
    }

    @Override
    public String getChannelCode() {
        return "ALIPAY";
    }

    @Override
    public String getSDKVersion() {
        return "stand-in";
    }

    @Override
    public Class<?> getPayAdapterClass() {
        return Pay.class;
    }

    @Override
    public Class<?> getBasicAdapterClass() {
        return Basic.class;
    }
}
