/*
 * Reads an OkHttp response body as a string and reports it to abstract callbacks on the main
 * thread, posting through the shared main-looper handler; a transport error is posted with its
 * exception message.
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

public abstract class HttpStringListener implements Callback {

    public abstract void onSuccess(int code, String data);

    public abstract void onFailure(int code,String message);

    protected static Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpStringListener() {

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
        String result = null;
        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            try {
                // A read error is only logged, which leaves result null.
                result = responseBody.string();
            } catch (Exception e) {
                YLog.e("[HttpStringListener]", e);
            }
        }
        // Only the status decides the branch. A 200 whose body is missing or failed to read still
        // reaches onSuccess(200, null), and a 500 gives onFailure(-1, "Server has some error.")
        // whatever its body holds.
        if (response.code()<220) {
            final String innerResult = result;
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
                    onFailure(-1,"Server has some error.");
                }
            });
        }

    }
}
