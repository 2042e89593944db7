/*
 * Keeps string values in one process-wide map that is lost when the process ends. The map is
 * concurrent, so threads may read and write it at the same time.
 */
package com.drateno.android.sdk.kit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The native runtime cache: values that the game keeps for the life of the process.
 */
public class YCacheUtils {

    private static final YCacheUtils instance = new YCacheUtils();

    private final Map<String, String> values = new ConcurrentHashMap<>();

    private YCacheUtils() {
    }

    public static YCacheUtils getInstanche() {
        return instance;
    }

    /** A null value removes the key. */
    public void put(String key, String value) {
        // The map rejects null values, so a null value becomes a removal. A null key throws
        // NullPointerException.
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    /** The value kept for the key, or null. */
    public String getAsString(String key) {
        return values.get(key);
    }

    public void clear() {
        values.clear();
    }
}
