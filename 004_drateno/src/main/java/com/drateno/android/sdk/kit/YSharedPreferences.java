/*
 * Wraps one app-private SharedPreferences file behind static put and get methods. On first use,
 * init opens the file and a single shared Editor, and every method calls it, so callers need no
 * setup. Writes made from the main thread are handed to a single background thread, while writes
 * from other threads run inline on the caller. Both paths end with apply(), which persists to disk
 * asynchronously. Getters read straight from the SharedPreferences, so a value still queued on the
 * executor may not be visible until that task has run.
 */
package com.drateno.android.sdk.kit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YSharedPreferences {
    /**
     * Both fields are set once by init and are shared by every put method across threads.
     */
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;
    /**
     * Runs writes that were started on the main thread, one at a time in the order they were made.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void init(Context context) {
        // Returns early once both fields exist, so the first Context passed decides the file and
        // later contexts are ignored.
        if (null != preferences && null != editor) return;

        preferences = context.getSharedPreferences("sp_yodo1games", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.apply();

        return;
    }

    /**
     * A null or empty map returns before init, so nothing is opened or queued. All entries go into
     * one apply(), so they are stored together.
     */
    public static void put(Context context, final HashMap<String, String> values) {
        if (null == values || 0 >= values.size()) return;

        init(context);
        // Compares the current thread's looper with the main looper. Only the main thread matches,
        // so a background caller writes inline.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The map is read when the task runs, not when put is called, so any change
                    // the caller makes to it before then is included.
                    Iterator<String> iterator = values.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        editor.putString(key, values.get(key));
                    }
                    editor.apply();
                }
            });
        } else {
            Iterator<String> iterator = values.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                editor.putString(key, values.get(key));
            }
            editor.apply();
        }
        return;
    }

    public static void put(Context context, final HashMap<String, String> values, final Yodo1SharedPreferencesCallback listener) {
        if (null == values || 0 >= values.size()) return;

        init(context);
        if(Looper.myLooper() == Looper.getMainLooper()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Iterator<String> iterator = values.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        editor.putString(key, values.get(key));
                    }
                    editor.apply();

                    // The listener runs on the executor thread after apply() has updated the
                    // in-memory preferences; the disk write may still be pending.
                    if (null != listener) {
                        listener.ready();
                    }
                }
            });
        } else {
            // Off the main thread the write is done inline and the listener is not invoked.
            Iterator<String> iterator = values.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                editor.putString(key, values.get(key));
            }
            editor.apply();
        }
        return;
    }

    /**
     * Passing a null value to putString removes the key, as SharedPreferences.Editor defines.
     */
    public static void put(Context context, final String key, final String value) {
        init(context);
        if(Looper.myLooper() == Looper.getMainLooper()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    editor.putString(key, value);
                    editor.apply();
                }
            });
        } else {
            editor.putString(key, value);
            editor.apply();
        }
        return;
    }

    public static void put(Context context, final String key, final String value, final Yodo1SharedPreferencesCallback listener) {
        init(context);
        if(Looper.myLooper() == Looper.getMainLooper()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    editor.putString(key, value);
                    editor.apply();

                    if (null != listener) {
                        listener.ready();
                    }
                }
            });
        } else {
            editor.putString(key, value);
            editor.apply();
        }
        return;
    }

    /**
     * The primitive overloads follow the same thread rule but have no callback variant.
     */
    public static void put(Context context, final String key, final boolean value) {
        init(context);
        if(Looper.myLooper() == Looper.getMainLooper()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    editor.putBoolean(key, value);
                    editor.apply();
                }
            });
        } else {
            editor.putBoolean(key, value);
            editor.apply();
        }
        return;
    }

    public static void put(Context context, final String key, final int value) {
        init(context);
        if(Looper.myLooper() == Looper.getMainLooper()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    editor.putInt(key, value);
                    editor.apply();
                }
            });
        } else {
            editor.putInt(key, value);
            editor.apply();
        }
        return;
    }

    public static void put(Context context, final String key, final float value) {
        init(context);
        if(Looper.myLooper() == Looper.getMainLooper()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    editor.putFloat(key, value);
                    editor.apply();
                }
            });
        } else {
            editor.putFloat(key, value);
            editor.apply();
        }
        return;
    }

    public static void put(Context context, final String key, final long value) {
        init(context);
        if(Looper.myLooper() == Looper.getMainLooper()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    editor.putLong(key, value);
                    editor.apply();
                }
            });
        } else {
            editor.putLong(key, value);
            editor.apply();
        }
        return;
    }

    /**
     * Returns null when the key is absent. getInt, getLong and getFloat default to 0 and
     * getBoolean to false, so a stored 0 or false cannot be told apart from a missing key. Reading
     * a key stored with a different type throws ClassCastException.
     */
    public static String getString(Context context, String key) {
        init(context);

        return preferences.getString(key, null);
    }

    public static int getInt(Context context, String key) {
        init(context);

        return preferences.getInt(key, 0);
    }

    public static boolean getBoolean(Context context, String key) {
        init(context);

        return preferences.getBoolean(key, false);
    }

    public static float getFloat(Context context, String key) {
        init(context);
        return preferences.getFloat(key, 0);
    }

    public static long getLong(Context context, String key) {
        init(context);
        return preferences.getLong(key, 0);
    }


    /**
     * Signals that a queued main-thread write has been applied to the in-memory preferences.
     */
    public interface Yodo1SharedPreferencesCallback{
        void ready();
    }

}
