/*
 * Collects device, locale and identity facts for the SDK and caches the costlier ones in static
 * fields. getDeviceId finds a persistent identifier by trying shared preferences, then a dot-file
 * at the external storage root, then the app's external files directory. Only when all three are
 * empty, or hold the rejected marker, does it generate a new value, falling back from android_id
 * to YTrack's two IDs and finally to a random UUID, and it then writes that value to all three
 * stores. getDeviceInfo builds a JSON snapshot once, taking the ROM version from check and getProp
 * and network facts from YNetWorkUtils. Both cached getters are synchronized, so whichever thread
 * calls first fixes the value for the rest of the process.
 */
package com.drateno.android.sdk.kit;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.drateno.android.sdk.YTrack;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class YDeviceUtils {

    /**
     * SP文件存储 DeviceId的key.
     */
    private static final String KEY_DEVICE_ID = "user_device_id";

    /**
     * 此变量存储设备唯一标识.
     */
    private static volatile String cachedDeviceId = "";

    /**
     * Device info.
     */
    private static JSONObject cachedDeviceInfo = null;

    /**
     * 获取手机型号.
     *
     * @return 手机型号
     */
    public static String getPhoneVersion() {
        return Build.MODEL;
    }

    /**
     * 获取系统版本号.
     *
     * @return 系统版本号
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取国家码.
     *
     * @param context context.
     * @return 国家码
     */
    public static String getCountryCode(Context context) {
        // A null context returns an empty string instead of failing on getResources.
        if (null == context) {
            return "";
        }
        Locale locale;
        // From API 24 the configuration holds a locale list, and index 0 is the top preference;
        // older releases only expose the single locale field. For en_US the result is "US", and a
        // locale without a region such as "en" gives "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        return locale.getCountry();
    }

    /**
     * 获取语言码.
     *
     * @param context context.
     * @return 语言码.
     */
    public static String getLanguageCode(Context context) {
        if (null == context) {
            return "";
        }
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        // Only the language part is returned, so en_US gives "en".
        return locale.getLanguage();
    }

    /**
     * 获取设备唯一标识.
     *
     * @return deviceId.
     */
    public static synchronized String getDeviceId(Context context) {
        // The field starts as an empty string, so the first call always goes through the full
        // lookup below; later calls return the cached value without touching storage.
        if (!TextUtils.isEmpty(cachedDeviceId)) {
            return cachedDeviceId;
        }

        // Lookup order is preferences, then the storage-root file, then the app external file. The
        // file reads return null without storage permission, which falls through to the next
        // source.
        cachedDeviceId = YSharedPreferences.getString(context, YDeviceUtils.KEY_DEVICE_ID);
        if (TextUtils.isEmpty(cachedDeviceId)) {
            cachedDeviceId = YFileUtils.readFilesFromSDCard(context, YFileUtils.YODO1FILE);
            if (TextUtils.isEmpty(cachedDeviceId)) {
                cachedDeviceId = YFileUtils.readFilesFromExternalStore(context, YFileUtils.YODO1FILE, null);
                if (!TextUtils.isEmpty(cachedDeviceId)) {
                    YLog.i("Yodo1DeviceUtils", "getDeviceId sdcard appDir获取到。" + cachedDeviceId);
                }
            } else {
                YLog.i("Yodo1DeviceUtils", "getDeviceId sdcard获取到。" + cachedDeviceId);
            }
        } else {
            YLog.i("Yodo1DeviceUtils", "getDeviceId sp获取到。" + cachedDeviceId);
        }

        //含有 openYodo1Log 的值视为无效
        if (!TextUtils.isEmpty(cachedDeviceId) && cachedDeviceId.contains("openYodo1Log")) {
            cachedDeviceId = null;
        }

        if (TextUtils.isEmpty(cachedDeviceId)) {
            // An empty android_id falls through to YTrack's device ID, then its anonymous ID, and
            // a random UUID is the last resort, so this branch always ends with a non-empty value.
            cachedDeviceId = getAndroidID(context);
            if (!TextUtils.isEmpty(cachedDeviceId)) {
                YLog.i("Yodo1DeviceUtils", "getDeviceId getAndroidID生成:" + cachedDeviceId);
            } else {
                cachedDeviceId = YTrack.getDeviceId();
                if (!TextUtils.isEmpty(cachedDeviceId)) {
                    YLog.i("Yodo1DeviceUtils", "getDeviceId TD-getDeviceId生成:" + cachedDeviceId);
                } else {
                    cachedDeviceId = YTrack.getAnonymousId();
                    if (!TextUtils.isEmpty(cachedDeviceId)) {
                        YLog.i("Yodo1DeviceUtils", "getDeviceId getAnonymousId生成:" + cachedDeviceId);
                    } else {
                        if (TextUtils.isEmpty(cachedDeviceId)) {
                            cachedDeviceId = UUID.randomUUID().toString();
                            YLog.i("Yodo1DeviceUtils", "getDeviceId randomUUID生成:" + cachedDeviceId);
                        }
                    }
                }
            }
            // The value is saved to every store so that the next process finds it in preferences
            // first. The storage-root write appends, while the app-directory write passes append
            // false and replaces the file.
            YSharedPreferences.put(context, YDeviceUtils.KEY_DEVICE_ID, cachedDeviceId);
            YFileUtils.writeFilesToSDCard(context, cachedDeviceId, YFileUtils.YODO1FILE);
            YFileUtils.writeFileToExternalStore(context, cachedDeviceId, YFileUtils.YODO1FILE, false, null);
        }

        YLog.i("Yodo1DeviceUtils", "deviceId:" + cachedDeviceId);
        return cachedDeviceId;
    }

    /**
     * return android_id.
     */
    public static String getAndroidID(Context context) {
        // The lookup uses the ANDROID_ID key and is read through the content resolver.
        String identifier = Settings.System.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Null is normalized to "", so callers only need an isEmpty test.
        if (TextUtils.isEmpty(identifier)) {
            identifier = "";
        }
        return identifier;
    }

    /**
     * The object is built once and cached, and a JSONException midway leaves a partly filled
     * object that is still cached and returned on every later call.
     */
    public static synchronized JSONObject getDeviceInfo(Context context) {

        if (cachedDeviceInfo != null) {
            return cachedDeviceInfo;
        }
        cachedDeviceInfo = new JSONObject();
        try {

            cachedDeviceInfo.put("platform", "Android");
            // SDK_INT is stored as a string, for example "30".
            cachedDeviceInfo.put("originalSystemVersion", Build.VERSION.SDK_INT + "");
            String brand = Build.BRAND;
            String manufacturer = Build.MANUFACTURER;
            // Brand and manufacturer are joined and upper-cased, so "abc" and "Abc" give "ABCABC",
            // which check scans by substring.
            cachedDeviceInfo.put("osVersion", check((brand + manufacturer).toUpperCase()));
            cachedDeviceInfo.put("deviceType", Build.MODEL + "");
            cachedDeviceInfo.put("manufacturer", manufacturer + "");
            // The value is stored as the string "true" or "false", not as a JSON boolean.
            cachedDeviceInfo.put("wifi", YNetWorkUtils.isWifiConnected(context) ? "true" : "false");
            cachedDeviceInfo.put("carrier", YNetWorkUtils.getCellularOperatorType(context) + "");
            cachedDeviceInfo.put("android_id", getAndroidID(context));

        } catch (JSONException e) {
            YLog.i("get device info exception ", e);
        }

        return cachedDeviceInfo;
    }

    /**
     * This is a process-wide cache for check. Once it is set, later calls return it whatever
     * phoneType they pass.
     */
    public static String osVersion;

    public static String check(String phoneType) {
        YLog.i("phoneType : " + phoneType);
        if (osVersion != null) {
            return osVersion;
        }

        // Branches are tested in order and the first substring match wins, with each branch
        // reading its own system property. If getProp returns null after an IOException, osVersion
        // stays null and the next call tries again; an unset property reads as an empty line, and
        // that empty value is cached.
        if (phoneType.contains("XIAOMI")) {
            osVersion = getProp("ro.miui.ui.version.name");
        } else if (phoneType.contains("HUAWEI")) {
            osVersion = getProp("ro.build.version.emui");
        } else if (phoneType.contains("OPPO")) {
            osVersion = getProp("ro.build.version.opporom");
        } else if (phoneType.contains("VIVO")) {
            osVersion = getProp("ro.vivo.os.version");
        } else if (phoneType.contains("SMARTISAN")) {
            osVersion = getProp("ro.smartisan.version");
        } else {
            // Without a brand match, a display string containing the marker gives that literal,
            // and otherwise the incremental build string is used.
            if (Build.DISPLAY.toUpperCase().contains("FLYME")) {
                osVersion = "FLYME";
            } else {
                osVersion = Build.VERSION.INCREMENTAL;
            }
        }
        return osVersion;
    }

    public static String getProp(String name) {
        String line = null;
        BufferedReader input = null;
        try {
            // Runs the getprop shell command and keeps only the first line of its output; the
            // process is not waited on.
            Process p = Runtime.getRuntime().exec("getprop " + name);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            // On an IOException the method returns null, and the finally block still runs first.
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    /** Whether the device runs in television mode. */
    public static boolean isTvDevice(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // A missing UiModeManager counts as not a television.
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
