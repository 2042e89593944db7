/*
 * Streams an OkHttp response body into the file named by setFilePath and reports the outcome on
 * the main thread. onResponse copies the body in 1 KB chunks on the calling thread and closes both
 * streams. It then posts onSuccess with the file, or onFailure(-1); a transport error also posts
 * onFailure(-1). The path must be set before the response arrives, and the HTTP status is not
 * checked.
 */
package com.drateno.android.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.drateno.android.sdk.kit.YLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class HttpFileListener implements Callback {

    public abstract void onSuccess(int code, File targetFile);

    public abstract void onFailure(int code);

    protected static Handler mainHandler = new Handler(Looper.getMainLooper());
    private String filePath;

    public HttpFileListener() {
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                onFailure(-1);
            }
        });

    }

    @Override
    public void onResponse(Call call, Response response) {
        ResponseBody responseBody = response.body();
        File result = null;
        if (responseBody != null) {
            InputStream is = null;
            byte[] buf = new byte[1024];
            int len = 0;
            FileOutputStream fos = null;

            try {
                is = responseBody.byteStream();
                // With no path set, filePath is null and this throws; the catch below turns that
                // into onFailure(-1).
                File file = new File(filePath);
                fos = new FileOutputStream(file);
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                // Set only after the whole body is copied, so any read or write error leaves
                // result null.
                result = file;

            } catch (Exception e) {
                YLog.i("[HttpFileListener]", e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        YLog.i("[HttpFileListener]", e);

                    }
                }
                // Runs on failure too, so the body is released however the copy ends.
                responseBody.close();

            }
        }
        final File finalResult = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finalResult != null) {
                    onSuccess(1, finalResult);
                } else {
                    onFailure(-1);
                }
            }
        });
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

}
