/*
 * Parses an OkHttp response body as a JSON object and reports the outcome to abstract callbacks on
 * the main thread. Parsing runs on the thread that calls onResponse, and the result is posted
 * through the shared main-looper handler, as is a transport error with its exception message.
 */
package com.drateno.android.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.drateno.android.sdk.kit.YLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public abstract class HttpJSONListener implements Callback {

    public abstract void onSuccess(int code, JSONObject jsonObject);

    public abstract void onFailure(int code,String message);

    protected static Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpJSONListener() {

    }

    @Override
    public void onFailure(Call call, final IOException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                onFailure(-1,e.getMessage());
            }
        });

    }

    @Override
    public void onResponse(Call call, final Response response) {
        JSONObject result = null;
        ResponseBody responseBody = response.body();
        boolean isJsonObject = false;
        if (responseBody != null) {
            try {
                result = new JSONObject(responseBody.string());
                // Set only when parsing succeeds, so a missing, empty or non-object body leaves it
                // false.
                isJsonObject = true;
            } catch (Exception e) {
                YLog.e("[HttpJSONListener]", e);
            }
        }
        // Success needs both a status below 220 and a parsed object. A 200 with valid JSON goes to
        // onSuccess(200, object), while a 404 with valid JSON or a 200 with plain text both give
        // onFailure(-1, "Not JSONObj Response!").
        if (response.code()<220&&isJsonObject) {
            final JSONObject innerResult = result;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(response.code(), innerResult);
                }
            });
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFailure(-1, "Not JSONObj Response!");
                }
            });
        }

    }
}
