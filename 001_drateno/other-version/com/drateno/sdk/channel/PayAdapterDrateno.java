/*
 * Starts the pay screen for a purchase and passes it the product and the current screen
 * orientation. The result comes back through BasicAdapterDrateno.onActivityResult under request
 * code 60709.
 */
package com.drateno.sdk.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drateno.android.sdk.constants.ProductData;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.view.Yodo1PayActivity;
import com.drateno.sdk.adapter.callback.ChannelSDKPayCallback;
import com.drateno.sdk.adapter.entity.ChannelPayInfo;
import com.drateno.sdk.adapter.entity.User;
import com.drateno.sdk.adapter.function.PayAdapterBase;

import org.w3c.dom.Element;

public class PayAdapterDrateno extends PayAdapterBase {

    @Override
    public void pay(final Activity activity, final ChannelPayInfo payInfo, Element eleProductConfig, String yodo1OrderId, User user, final ChannelSDKPayCallback channelPayCallback) {

        YLog.i("ChannelAdapterYodo1", "调用Yodo1支付界面 ...");
        Intent intent = new Intent((Activity)activity, Yodo1PayActivity.class);
        Bundle data =  new Bundle();
        // The orientation is the Configuration constant for the current screen, stored as an int
        // under "orientation".
        data.putInt("orientation", activity.getResources().getConfiguration().orientation);
        // The cast requires payInfo to actually be a ProductData; any other ChannelPayInfo throws
        // ClassCastException here, before the screen starts.
        data.putSerializable("ProductData", (ProductData) payInfo);
        intent.putExtras(data);
        // This request code must match the pay branch in BasicAdapterDrateno.onActivityResult.
        activity.startActivityForResult(intent, 60709);
    }

    @Override
    public boolean needQueryOrder(Activity activity) {
        // Tells the caller to query the order afterwards.
        return true;
    }

    @Override
    public boolean needLogin(Activity activity) {
        // No login is required before paying through this channel.
        return false;
    }
}
