/*
 * Turns the raw HTTP callbacks into one completion callback. A transport failure and a received
 * response are both converted by getResponseObject and handed to onYodo1RequestComplete by posting
 * through mainHandler, while the JSON-style onSuccess and onFailure overrides do nothing.
 */
package com.drateno.android.sdk.net;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class Yodo1RequestListener extends HttpYodo1Listener {

    @Override
    public void onSuccess(int requestType, String url, JSONObject response) {

    }

    @Override
    public void onFailure(int requestType, String url) {

    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Passing null sends a failed call through the same conversion as a real response, so
        // subclasses receive one result type for both outcomes.
        final Yodo1SDKResponse sdkResponse = getResponseObject(null);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onYodo1RequestComplete(sdkResponse);
            }
        });

    }

    @Override
    public void onResponse(Call call, Response response) {
        final Yodo1SDKResponse sdkResponse = getResponseObject(response);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onYodo1RequestComplete(sdkResponse);
            }
        });
    }

    public abstract void onYodo1RequestComplete(Yodo1SDKResponse response);
}
