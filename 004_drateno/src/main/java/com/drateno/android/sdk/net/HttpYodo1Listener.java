/*
 * Interprets an OkHttp response as a JSON envelope with error_code and error fields and reports
 * the outcome to abstract callbacks on the main thread. getResponseObject reads and parses the
 * body on the calling thread. It packs the raw body, success flag, error code, message and parsed
 * object into a Yodo1SDKResponse. onResponse and onFailure then post the matching callback through
 * the shared main-looper handler.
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

public abstract class HttpYodo1Listener implements Callback {

    public abstract void onSuccess(int code, String message, JSONObject data);

    public abstract void onFailure(int code, String message);

    protected static Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpYodo1Listener() {

    }

    //判断http code和error_code
    public static Yodo1SDKResponse getResponseObject(Response response) {
        String message = "";
        int errorCode = 0;
        String bodyStr = "";
        JSONObject responseJson = null;
        boolean isSuccess = false;
        if (response != null) {
            ResponseBody body = response.body();
            if (body != null) {
                try {
                    bodyStr = body.string();
                    JSONObject jsonObject = new JSONObject(bodyStr);
                    // optInt and optString fall back to 0 and an empty string when a key is
                    // absent, so a body without error_code counts as error code 0.
                    errorCode = jsonObject.optInt("error_code");
                    message = jsonObject.optString("error");
                    int code = response.code();
                    //结果性在两种情况下为true
                    isSuccess = (code <= 220 && errorCode == 0);
                    responseJson = jsonObject;
                } catch (Exception e) {
                    // If the body is not a JSON object, bodyStr keeps the raw text while the code
                    // stays 0, the message stays empty and success stays false.
                    YLog.e("[HttpYodo1Listener]", e);
                }

            }

        }

        Yodo1SDKResponse sdkResponse = new Yodo1SDKResponse();
        sdkResponse.setRawData(bodyStr);
        sdkResponse.setSuccess(isSuccess);
        sdkResponse.setErrorCode(errorCode);
        sdkResponse.setMessage(message);
        sdkResponse.setResponse(responseJson);
        return sdkResponse;

    }

    @Override
    public void onFailure(Call call, final IOException e) {
        // Passing null skips all parsing, so a transport error reaches onFailure as code 0 with an
        // empty message.
        final Yodo1SDKResponse sdkResponse = getResponseObject(null);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(sdkResponse.getErrorCode(), sdkResponse.getMessage());
            }
        });

    }

    @Override
    public void onResponse(Call call, final Response response) {
        final Yodo1SDKResponse sdkResponse = getResponseObject(response);
        if (sdkResponse.isSuccess()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(sdkResponse.getErrorCode(), sdkResponse.getMessage(), sdkResponse.getResponse());
                }
            });
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFailure(sdkResponse.getErrorCode(), sdkResponse.getMessage());
                }
            });
        }

    }
}
