/*
 * Checks and parses JSON text, and saves and loads JSON objects as UTF-8 files named after a key
 * in the app's private files folder. writeJson and readJson build the path the same way through
 * file, so a name that is written is the name that is read. Failures are logged and never thrown.
 */
package com.drateno.android.sdk.kit;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * JSON helpers, and JSON kept as files ("name.json") in the app's private files folder.
 */
public class JsonUtils {

    private static final String TAG = "[JsonUtils]";

    /** Whether the text parses as a JSON object. */
    public static boolean isJson(String text) {
        // Any exception from parsing gives false.
        try {
            new JSONObject(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static JSONObject toJSONObject(String text) throws JSONException {
        return new JSONObject(text);
    }

    private static File file(Context context, String name) {
        // For the name "config" this is config.json under getFilesDir().
        return new File(context.getFilesDir(), name + ".json");
    }

    /** Stores the object under the name; a null object removes what was stored. */
    public static void writeJson(Context context, JSONObject json, String name) {
        File file = file(context, name);
        if (json == null) {
            file.delete();
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            YLog.e(TAG, e);
        }
    }

    /** The text stored under the name, or null when nothing is stored. */
    public static String readJson(Context context, String name) {
        File file = file(context, name);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file's length, and the loop keeps reading because one
            // read may return fewer bytes than asked.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Only the bytes actually read are decoded, so a file that shrank between length() and
            // the read still gives its text.
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            YLog.e(TAG, e);
            return null;
        }
    }
}
