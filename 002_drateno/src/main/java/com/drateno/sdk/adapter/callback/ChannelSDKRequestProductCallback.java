/*
 * Defines the callback that hands back a status and a list of ChannelPayInfo entries from a
 * channel query.
 */
package com.drateno.sdk.adapter.callback;

import com.drateno.sdk.adapter.entity.ChannelPayInfo;

import java.util.List;

/**
 * Products, purchases or orders that a channel returns. status 1 is success; the list may be null.
 */
public interface ChannelSDKRequestProductCallback {

    void onResult(int status, List<ChannelPayInfo> products);
}
