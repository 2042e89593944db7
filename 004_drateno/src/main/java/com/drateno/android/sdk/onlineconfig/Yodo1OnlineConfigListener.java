/*
 * Receives the outcome of a getOnlineConfig request as a result code and the config JSON text.
 */
package com.drateno.android.sdk.onlineconfig;

/**
 * Answered once for each getOnlineConfig call: the result code (0 fetched, 1 cached within the
 * request window, 10 stored data after a server refusal, -1 none) and the config data as JSON text.
 */
public interface Yodo1OnlineConfigListener {

    void getDataFinish(int code, String data);
}
