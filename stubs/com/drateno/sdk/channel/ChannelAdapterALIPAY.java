/*
 * Stand-in for the Alipay channel plugin, which is not in the tree. The pay helper asks
 * ChannelAdapterFactory for the channel code "ALIPAY" (PayType.alipay), and the factory loads
 * com.drateno.sdk.channel.ChannelAdapter + code. Like the WeChat Pay stand-in, whose adapters it
 * takes, no payment service stands behind it: its pay step answers unpaid.
 */
package com.drateno.sdk.channel;

public class ChannelAdapterALIPAY extends ChannelAdapterWECHAT {

    @Override
    public String getChannelCode() {
        return "ALIPAY";
    }
}
