/*
 * Reads facts about the running app from the package manager and the activity manager: label,
 * version, manifest meta-data, installed packages and process state, plus a phone-number check.
 * The version lookups share getPackageInfo, which logs a missing package and returns null, so each
 * caller falls back to "" or 0.
 */
package com.drateno.android.sdk.kit;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import java.util.List;
import java.util.regex.Pattern;

/**
 * The app's own facts: package, name, version, meta-data and process.
 */
public class YAppUtils {

    private static final String TAG = "[YAppUtils]";
    // A mainland mobile number: 11 digits starting with 1 and a second digit from 3 to 9.
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        // loadLabel returns the manifest label, or the package name when the app has none.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            YLog.e(TAG, e);
            return null;
        }
    }

    /** The versionName of the manifest, or "" when the package can't be read. */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Falls back to 0 when getPackageInfo returned null.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The application's meta-data value for the key as a string, or null when it has none or there
     * is no context yet (callers pass the current activity, which is null before the first one).
     */
    public static String getMetedataStr(Context context, String key) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || !metaData.containsKey(key)) {
                return null;
            }
            // Meta-data values arrive typed, so String.valueOf renders them: an integer 5 gives
            // "5" and true gives "true".
            return String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            YLog.e(TAG, e);
            return null;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask for no extra info; only whether the lookup throws NameNotFoundException
            // matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The name of the running process whose pid is this one's, or null when none is listed. */
    public static String getCurrentProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The entry whose pid equals Process.myPid() is the process this code runs in. A
                // secondary process gives its full name, such as the package followed by
                // ":remote".
                if (process.pid == Process.myPid()) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    /** Whether one of this app's processes is running in the foreground. */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // A null list, with no processes reported, counts as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMobile(String number) {
        // Null gives false. The pattern is anchored, so "13800000000" matches, but
        // "+8613800000000" or a number with spaces does not.
        return number != null && MOBILE.matcher(number).matches();
    }
}
