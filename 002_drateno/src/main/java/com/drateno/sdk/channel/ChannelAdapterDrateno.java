package com.drateno.sdk.channel;

import com.drateno.sdk.account.AccountAdapterDrateno;
import com.drateno.sdk.adapter.ChannelAdapterBase;
import com.drateno.sdk.pay.PayAdapterDrateno;

/**
 * Channel "Drateno": this class returns its code, its version and the class, not an instance, of
 * each adapter.
 */
public class ChannelAdapterDrateno extends ChannelAdapterBase {

	@Override
	public String getChannelCode() {
		return "Drateno";
	}

	@Override
	public String getSDKVersion() {
		// This equals VERSION_NAME in com.drateno.suit.pay.BuildConfig.
		return "6.1.3.0";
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
