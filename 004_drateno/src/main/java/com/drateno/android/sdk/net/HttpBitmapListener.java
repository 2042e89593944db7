/*
 * Decodes an OkHttp response body into a Bitmap and reports the outcome to one of two abstract
 * callbacks on the main thread. Decoding runs on the thread that calls onResponse, and the result
 * is then posted through the shared main-looper handler, as is a transport error. The HTTP status
 * is never checked, so only whether the body decodes decides success.
 */
package com.drateno.android.sdk.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.drateno.android.sdk.kit.YLog;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class HttpBitmapListener implements Callback {

    public abstract void onSuccess(int code, Bitmap bitmap);

    public abstract void onFailure(int code,String message);

    protected static Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpBitmapListener() {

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
    public void onResponse(Call call, Response response) {
        ResponseBody responseBody = response.body();
        Bitmap result = null;
        if (responseBody != null) {
            try {
                InputStream is = responseBody.byteStream();
                // A body that is not a decodable image gives null here, which ends in
                // onFailure(-1, "bitmap is null.").
                result = BitmapFactory.decodeStream(is);

            } catch (Exception e) {
                YLog.i("[HttpBitmapListener]", e);
            } finally {
                responseBody.close();
            }
        }
        final Bitmap finalResult = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finalResult != null) {
                    // The code passed is the constant 1, not the HTTP status.
                    onSuccess(1, finalResult);
                } else {
                    onFailure(-1,"bitmap is null.");
                }
            }
        });
    }
}
