/*
 * Sends JSON POST requests and plain GET requests through one shared OkHttp client and hands each
 * result to the caller's Callback on an OkHttp background thread, not the main thread. initHttp
 * swaps in a client with 15-second timeouts; calls made before it use a default client.
 */
package com.drateno.android.sdk.net;

import android.content.Context;

import com.drateno.android.sdk.kit.YLog;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The SDK's one HTTP client. Requests run asynchronously; the listener types of this package get
 * the result. Bodies are JSON.
 */
public class Yodo1HttpManage {

    private static final String TAG = "[Yodo1HttpManage]";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Yodo1HttpManage instance = new Yodo1HttpManage();

    private OkHttpClient client = new OkHttpClient();

    private Yodo1HttpManage() {
    }

    public static Yodo1HttpManage getInstance() {
        return instance;
    }

    /** Builds the client anew; called at start and again when debug logging is switched on. */
    public void initHttp(Context context) {
        // A call already enqueued keeps running on the client that took it; the new client serves
        // only calls made from here on.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    public void get(String url, Callback listener) {
        YLog.d(TAG, "get: " + url);
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(listener);
    }

    public void post(String url, JSONObject body, Callback listener) {
        // A null body is sent as the empty object "{}".
        post(url, body == null ? "{}" : body.toString(), listener);
    }

    public void post(String url, String body, Callback listener) {
        YLog.d(TAG, "post: " + url + " body: " + body);
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body)).build();
        client.newCall(request).enqueue(listener);
    }

    /** Cancels every request still queued or running. */
    public void onDestroy() {
        // Only the current client's calls are cancelled, and each cancelled call reports to its
        // Callback's onFailure.
        client.dispatcher().cancelAll();
    }
}
