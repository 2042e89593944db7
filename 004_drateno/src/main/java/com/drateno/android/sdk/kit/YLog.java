/*
 * Static wrapper over Android's Log that sends every message under the fixed tag
 * "drateno-games-sdk", optionally followed by a caller tag. Each public overload only builds the
 * tag and picks a level, then hands off to print, which decides from two process-wide flags
 * whether to write the message. Both flags start false, so nothing reaches logcat until setOnLog
 * or setDebugMode is called.
 */
package com.drateno.android.sdk.kit;

import android.util.Log;

public class YLog {
    /**
     * Prefix for every line written; overloads that take a tag append it after a space.
     */
    private static final String TAG = "drateno-games-sdk";

    /**
     * Enables only info, warn and error output.
     */
    private static boolean onLog = false;
    /**
     * Enables all five levels, so it covers everything onLog allows plus verbose and debug.
     */
    private static boolean onDebug = false;

    public static void setOnLog(boolean onLog) {
        YLog.onLog = onLog;
    }

    public static void setDebugMode(boolean onDebug) {
        YLog.onDebug = onDebug;
    }

    public static boolean isOnDebug() {
        return YLog.onDebug;
    }

    public static boolean isOnLog() {
        return YLog.onLog;
    }

    public static String getTAG() {
        return TAG;
    }

    public static final void v(String msg) {
        print(TAG, Log.VERBOSE, msg, null);
    }

    public static final void v(String msg, Exception e) {
        print(TAG, Log.VERBOSE, msg, e);
    }

    /**
     * The tag becomes the fixed prefix, a space and the given tag. For example, "[YFileUtils] "
     * becomes "drateno-games-sdk [YFileUtils] ".
     */
    public static final void v(String tag, String msg) {
        print(TAG + " " + tag, Log.VERBOSE, msg, null);
    }

    public static final void v(String tag, String msg, Exception e) {
        print(TAG + " " + tag, Log.VERBOSE, msg, e);
    }

    /**
     * The int type overrides the level implied by the method name: v("X", Log.ERROR, msg, e) is
     * written at error level under "drateno-games-sdk X", exactly as e("X", msg, e) would be.
     */
    public static final void v(String tag, int type, String msg, Exception e) {
        print(TAG + " " + tag, type, msg, e);
    }

    public static final void d(String msg) {
        print(TAG, Log.DEBUG, msg, null);
    }

    public static final void d(String msg, Exception e) {
        print(TAG, Log.DEBUG, msg, e);
    }

    /**
     * A null tag is concatenated as text, giving the tag "drateno-games-sdk null".
     */
    public static final void d(String tag, String msg) {
        print(TAG + " " + tag, Log.DEBUG, msg, null);
    }

    public static final void d(String tag, String msg, Exception e) {
        print(TAG + " " + tag, Log.DEBUG, msg, e);
    }

    public static final void d(String tag, int type, String msg, Exception e) {
        print(TAG + " " + tag, type, msg, e);
    }

    public static final void i(String msg) {
        print(TAG, Log.INFO, msg, null);
    }

    public static final void i(String msg, Exception e) {
        print(TAG, Log.INFO, msg, e);
    }

    public static final void i(String tag, String msg) {
        print(TAG + " " + tag, Log.INFO, msg, null);
    }

    public static final void i(String tag, String msg, Exception e) {
        print(TAG + " " + tag, Log.INFO, msg, e);
    }

    public static final void i(String tag, int type, String msg, Exception e) {
        print(TAG + " " + tag, type, msg, e);
    }

    public static final void w(String msg) {
        print(TAG, Log.WARN, msg, null);
    }

    public static final void w(String msg, Exception e) {
        print(TAG, Log.WARN, msg, e);
    }

    public static final void w(String tag, String msg) {
        print(TAG + " " + tag, Log.WARN, msg, null);
    }

    public static final void w(String tag, String msg, Exception e) {
        print(TAG + " " + tag, Log.WARN, msg, e);
    }

    public static final void w(String tag, int type, String msg, Exception e) {
        print(TAG + " " + tag, type, msg, e);
    }

    public static final void e(String msg) {
        print(TAG, Log.ERROR, msg, null);
    }

    public static final void e(String msg, Exception e) {
        print(TAG, Log.ERROR, msg, e);
    }

    public static final void e(String tag, String msg) {
        print(TAG + " " + tag, Log.ERROR, msg, null);
    }

    public static final void e(String tag, String msg, Exception e) {
        print(TAG + " " + tag, Log.ERROR, msg, e);
    }

    public static final void e(String tag, int type, String msg, Exception e) {
        print(TAG + " " + tag, type, msg, e);
    }

    /**
     * Gates each call by level against the flags. For example, with only onLog set, a debug call
     * prints nothing while a warn call does print. The exception, which may be null, is passed to
     * the matching Log method unchanged.
     */
    private static final void print(String tag, int type, String msg, Exception e) {
        switch (type) {
            case Log.VERBOSE:
                if (onDebug) {
                    Log.v(tag, msg, e);
                }
                break;
            case Log.DEBUG:
                if (onDebug) {
                    Log.d(tag, msg, e);
                }
                break;
            case Log.INFO:
                if (onDebug || onLog) {
                    Log.i(tag, msg, e);
                }
                break;
            case Log.ERROR:
                if (onDebug || onLog) {
                    Log.e(tag, msg, e);
                }
                break;
            case Log.WARN:
                if (onDebug || onLog) {
                    Log.w(tag, msg, e);
                }
                break;
            // Any other level value, such as Log.ASSERT passed through an int overload, is dropped
            // without output.
            default:
                break;
        }
    }

}
