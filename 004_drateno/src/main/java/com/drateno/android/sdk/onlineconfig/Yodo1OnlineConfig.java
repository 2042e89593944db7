/*
 * Keeps one process-wide copy of remote key/value configuration. It fetches the configuration from
 * a server, falls back to a static CDN file, and caches it in memory, in JSON files and in shared
 * preferences. init must succeed before getOnlineConfig, which otherwise answers -1 at once.
 * Requests made within 20 minutes of the last one are answered with cached data and code 1.
 * Concurrent callers queue in one listener list, only the first starts a request on a pool thread,
 * and the callback that ends that request answers every queued listener and clears the list.
 * Readers such as getConfigParam go through getJsonData, which tries memory first, then the
 * "onlineconfig" file, then the "data" member of the stored full response.
 */
package com.drateno.android.sdk.onlineconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.TextUtils;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.kit.JsonUtils;
import com.drateno.android.sdk.kit.YAppUtils;
import com.drateno.android.sdk.kit.YDeviceUtils;
import com.drateno.android.sdk.kit.YEncodeUtil;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YPermissionUtils;
import com.drateno.android.sdk.kit.YSdkUtils;
import com.drateno.android.sdk.kit.YSharedPreferences;
import com.drateno.android.sdk.net.HttpYodo1Listener;
import com.drateno.android.sdk.net.Yodo1HttpManage;
import com.drateno.android.sdk.net.Yodo1RequestListener;
import com.drateno.android.sdk.net.Yodo1SDKResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class Yodo1OnlineConfig {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed object.
     */
    private volatile static Yodo1OnlineConfig instance;
    /**
     * Set by the first successful init and cleared by onDestroy; getOnlineConfig refuses to run
     * while it is false.
     */
    private volatile boolean initialized = false;
    /**
     * A value of 0 forces the next getOnlineConfig to hit the network, because now minus 0 is far
     * above the 1,200,000 ms window.
     */
    private static long lastRequestTime = 0; //保存上次获取数据的时间
    /**
     * Guarded by the instance lock in getOnlineConfig and in the server callbacks; more than one
     * entry means a request is already in flight.
     */
    private final List<Yodo1OnlineConfigListener> listeners = new ArrayList<>(2);

    /**
     * The "data" member of the last full response, memoized by getJsonData; null means it has not
     * been loaded yet or was never present.
     */
    private JSONObject configData = null;
    /**
     * The whole response, including the identifiers and the ttl that are stored in preferences.
     */
    private JSONObject onlineConfigAll = null;
    private String longitude = ""; // 经度
    private String latitude = ""; // 纬度
    /**
     * Static and read on the pool thread when a request is built, so a change from
     * setBuildEnvironment affects only requests started afterwards.
     */
    private static String serverUrl = "https://olc.yodo1api.com";
    private static String cdnUrl = "https://ocd.yodo1api.com/configfiles/";
    private String dataIdentifier; //用于数据重复性校验的id，对应缓存中的data_identifer。服务端返回值
    private String locationIdentifier; //用于判断地理位置服务是否更换的id，对应缓存中的location_identifer。服务端返回值
    /**
     * Also resets the static lastRequestTime, so the first request after construction always goes
     * to the network.
     */
    private Yodo1OnlineConfig() {
        lastRequestTime = 0;
        configData = null;
        longitude = "";
        latitude = "";
    }

    /**
     * The volatile field lets the unsynchronized first check skip the lock once the single
     * instance exists.
     */
    public static Yodo1OnlineConfig getInstance() {
        if (instance == null) {
            synchronized (Yodo1OnlineConfig.class) {
                if (instance == null) {
                    instance = new Yodo1OnlineConfig();
                }
            }
        }
        return instance;
    }

    /**
     * 获取手机地理位置，存储经纬度
     */
    @SuppressLint("MissingPermission")
    private void updateLocation(Context context) {
        // The caller must declare at least one of coarse or fine location in the manifest and hold
        // it at runtime; otherwise the method returns and the previous coordinates stay. Any
        // exception, including a security refusal, is only logged.
        try {
            String[] coarsePermission = new String[]{"android.permission.ACCESS_COARSE_LOCATION"};
            String[] finePermission = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
            boolean coarseManifestPermission = YPermissionUtils.hasPermissionForManifest(context, coarsePermission);
            boolean fineManifestPermission = YPermissionUtils.hasPermissionForManifest(context, finePermission);
            if (!coarseManifestPermission && !fineManifestPermission) {
                YLog.i("[Yodo1OnlineConfig]", "getLocation Manifest中缺少 ACCESS_COARSE_LOCATION 定位权限");
                return;
            }

            boolean coarseRuntimePermission = YPermissionUtils.hasPermission(context, coarsePermission);
            boolean fineRuntimePermission = YPermissionUtils.hasPermission(context, finePermission);
            if (!coarseRuntimePermission && !fineRuntimePermission) {
                YLog.i("[Yodo1OnlineConfig]", "getLocation 当前应用未授权获取到定位权限");
                return;
            }

            // Uses only cached last-known fixes, GPS first and network second, so no fresh
            // location is ever requested here.
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            //优先GPS定位
            Location gpsLocation = locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (gpsLocation != null) {
                YLog.i("[Yodo1OnlineConfig]", "getLocation 当前GPS定位经纬度为: getLatitude = " + gpsLocation.getLatitude() + ", getLongitude = " + gpsLocation.getLongitude());
                // Two decimals with the default locale, for example 116.3975 becomes "116.40".
                longitude = String.format("%.2f", gpsLocation.getLongitude());
                latitude = String.format("%.2f", gpsLocation.getLatitude());
            } else {
                //GPS没有则使用网络定位
                Location ntLocation = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                // With no fix from either provider, longitude and latitude keep their old values,
                // which are empty after a reset.
                if (ntLocation == null)
                    return;
                YLog.i("[Yodo1OnlineConfig]", "getLocation 当前网络定位经纬度为: getLatitude = " + ntLocation.getLatitude() + ", getLongitude = " + ntLocation.getLongitude());
                longitude = String.format("%.2f", ntLocation.getLongitude());
                latitude = String.format("%.2f", ntLocation.getLatitude());
            }
        } catch (Exception e) {
            YLog.i("[Yodo1OnlineConfig]", "getLocation 当前定位异常");
        }
    }

    /**
     * After this, getOnlineConfig answers -1 until init runs again, and the next request then goes
     * to the network because lastRequestTime is 0.
     */
    public void onDestroy() {
        lastRequestTime = 0;
        initialized = false;
        configData = null;
        longitude = "";
        latitude = "";
    }

    /**
     * Replaces the base URL that "/config/getDataV2/" is appended to.
     */
    public void setBuildEnvironment(String url) {
        serverUrl = url;
    }

    /**
     * Where the CDN's config files are, ending in "/"; static like the server URL.
     */
    public void setCdnUrl(String url) {
        cdnUrl = url;
    }

    public String getOnlineConfigUrl() {
        return serverUrl;
    }

    /**
     * 下载参数,遵从回调
     */
    public synchronized void getOnlineConfig(final Context context, final Yodo1OnlineConfigListener yOnlineConfigListener) {
        // The listener is added before any check, so the list size tells whether an earlier caller
        // is still waiting.
        listeners.add(yOnlineConfigListener);
        // Not initialized: the listener is removed again and told -1 with an empty string.
        if (!initialized) {
            YLog.i("[Yodo1OnlineConfig]", "没有初始化，getOnlineConfig return");
            listeners.remove(yOnlineConfigListener);
            yOnlineConfigListener.getDataFinish(-1, "");
            return;
        }
        // A request is already running; its callback iterates the whole list and will answer this
        // listener too.
        if (listeners.size() > 1) {
            YLog.i("[Yodo1OnlineConfig]", "多个请求同时。return callback later.");
            return;
        }
        // The window is 20 * 60 * 1000 = 1,200,000 ms. If the last request was 5 minutes ago, the
        // duration is 300,000, so cached data is returned with code 1.
        long duration = System.currentTimeMillis() - lastRequestTime;
        //是否满足请求间隔
        if (duration < 20 * 60 * 1000) { //请求太频繁，返回已有的，使用上次成功的数据
            YLog.i("[Yodo1OnlineConfig]", "重新请求时间未到,缓存20分钟,code1返回已保存数据,duration:" + duration);
            // 双参code1在线参数（code1返回已通过保存的数据）
            JSONObject jsonData = getJsonData(context);
            listeners.remove(yOnlineConfigListener);
            yOnlineConfigListener.getDataFinish(1, jsonData == null ? "" : jsonData.toString());
        } else {
            // Stamped before the request starts, so the window counts from the attempt. The non-10
            // failure path sets it back to 0 so the next call may retry.
            lastRequestTime = System.currentTimeMillis();
            requestOnlineConfig(context, new HttpYodo1Listener() {
                @Override
                public void onSuccess(int error_code, String error_message, JSONObject jsonobject) {
                    // Runs on whatever thread the HTTP layer uses for callbacks; the full response
                    // is persisted before the data member is extracted.
                    onlineConfigAll = jsonobject;
                    JsonUtils.writeJson(context, onlineConfigAll, "onlineConfigAll");
                    String dataIdentifierTmp = onlineConfigAll.optString("data_identifer");
                    String locationIdentifierTmp = onlineConfigAll.optString("location_identifer");
                    String location_identifer_ttl = onlineConfigAll.optString("location_identifer_ttl");

                    // A location identifier is stored only when none is stored yet.
                    // loadIdentifiers clears it when it expires, which lets the next success store
                    // a new one.
                    if (TextUtils.isEmpty(YSharedPreferences.getString(context, "location_identifer")))
                        YSharedPreferences.put(context, "location_identifer", locationIdentifierTmp);

                    //暂存新的dataidentifer
                    YSharedPreferences.put(context, "data_identifer", dataIdentifierTmp);
                    //存location_identifer_ttl及timestamp_getdata
                    YSharedPreferences.put(context, "location_identifer_ttl", location_identifer_ttl);
                    // Saved with location_identifer_ttl so that loadIdentifiers can tell how many
                    // hours have passed since this fetch.
                    YSharedPreferences.put(context, "timestamp_getdata", System.currentTimeMillis() + "");
                    // 解析data数据
                    configData = onlineConfigAll.optJSONObject("data");
                    JsonUtils.writeJson(context, configData, "onlineconfig");
                    //保存分析上报参数
                    YOnlineConfigUtils.saveReportFields(context, onlineConfigAll);

                    // 回调, under the lock that getOnlineConfig holds while it adds listeners
                    synchronized (Yodo1OnlineConfig.this) {
                        YLog.i("[Yodo1OnlineConfig]", "Yodo1OnlineConfigListener callback,size:" + listeners.size());
                        // Every queued listener gets the server's own code, then the list is
                        // emptied so the next getOnlineConfig starts fresh.
                        for (Yodo1OnlineConfigListener listener : listeners) {
                            listener.getDataFinish(error_code, configData == null ? "" : configData.toString());
                        }
                        listeners.clear();
                    }
                }

                @Override
                public void onFailure(int error_code, String error_message) {
                    YLog.i("[Yodo1OnlineConfig]", "onFailure, error_code: " + error_code + ", error_message: " + error_message);
                    // Code 10 falls back to the cached data and passes 10 through to the
                    // listeners; any other code goes to the CDN.
                    if (error_code == 10) { //失败后，使用已有的数据
                        JSONObject data = getJsonData(context);
                        // 回调
                        synchronized (Yodo1OnlineConfig.this) {
                            YLog.i("[Yodo1OnlineConfig]", "Yodo1OnlineConfigListener callback,size:" + listeners.size());
                            for (Yodo1OnlineConfigListener listener : listeners) {
                                listener.getDataFinish(error_code, (data == null ? "" : data.toString()));
                            }
                            listeners.clear();
                        }
                    } else {
                        // The listeners stay queued and are answered by the CDN callback.
                        YLog.i("[Yodo1OnlineConfig]", "获取在线参数异常, 需获取CDN静态参数...");
                        lastRequestTime = 0;
                        requestCdnConfig(context);
                    }
                }
            });
        }
    }

    /**
     * 从CDN获取配置
     */
    private void requestCdnConfig(final Context context) {
        // The file name is the MD5 of the app key plus ".json", appended to cdnUrl.
        String appKey = Yodo1Builder.getInstance().getGameAppkey();
        String url = cdnUrl + YEncodeUtil.MD5Encode(appKey) + ".json";
        YLog.i("[Yodo1OnlineConfig]", "Connecting to the CDN configuration, the request url: " + url);
        Yodo1HttpManage.getInstance().get(url, new Yodo1RequestListener() {
            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse response) {
                String responseString = response.getResponseString();
                YLog.i("[Yodo1OnlineConfig]", "CDN onYodo1RequestComplete, the response string:" + responseString);
                try {
                    if (responseString != null) {
                        // Every space is stripped before parsing, including any inside string
                        // values.
                        JSONObject jo = new JSONObject(responseString.replace(" ", ""));
                        //dataIdentifier
                        String newDataIdentifer = jo.optString("data_identifer");
                        String oldDataIdentifer = YSharedPreferences.getString(context, "data_identifer");
                        oldDataIdentifer = TextUtils.isEmpty(oldDataIdentifer) ? "0" : oldDataIdentifer;
                        // A missing or non-numeric identifier makes parseLong throw, which ends in
                        // the catch block where every listener gets -1. Example: a new "12"
                        // against a stored empty value, read as "0", is adopted because 12 > 0.
                        long nd = Long.parseLong(newDataIdentifer);
                        long od = Long.parseLong(oldDataIdentifer);
                        // Only a strictly newer identifier replaces the cache. Otherwise listeners
                        // still receive whatever getJsonData already holds, with code 0.
                        if (nd > od) {
                            onlineConfigAll = jo;
                            JsonUtils.writeJson(context, onlineConfigAll, "onlineConfigAll");
                            // 解析data数据
                            configData = onlineConfigAll.optJSONObject("data");
                            JsonUtils.writeJson(context, configData, "onlineconfig");
                            //将data_identifer保存到本地
                            YSharedPreferences.put(context, "data_identifer", newDataIdentifer);
                            //保存分析上报参数
                            YOnlineConfigUtils.saveReportFields(context, onlineConfigAll);
                        }

                        YLog.i("[Yodo1OnlineConfig]", "Yodo1OnlineConfigListener callback,size:" + listeners.size());
                        for (Yodo1OnlineConfigListener listener : listeners) {
                            JSONObject data = getJsonData(context);
                            listener.getDataFinish(0, data == null ? "" : data.toString());
                        }
                    } else { //访问服务器失败
                        for (Yodo1OnlineConfigListener listener : listeners) {
                            listener.getDataFinish(-1, "");
                        }
                        YLog.i("[Yodo1OnlineConfig]", "Yodo1OnlineConfigListener callback,size:" + listeners.size());
                    }
                    // Cleared after the callbacks so that a later getOnlineConfig is not treated
                    // as a duplicate.
                    listeners.clear();
                } catch (Exception e) {
                    YLog.i("[Yodo1OnlineConfig]", "解析CDN静态参数异常", e);
                    YLog.i("[Yodo1OnlineConfig]", "Yodo1OnlineConfigListener callback,size:" + listeners.size());
                    for (Yodo1OnlineConfigListener listener : listeners) {
                        listener.getDataFinish(-1, "");
                    }
                    listeners.clear();
                }
            }
        });
    }

    /**
     * 实际的请求处理
     */
    private void requestOnlineConfig(final Context context, final HttpYodo1Listener listener) {
        Runnable requestOnlineConfig = new Runnable() {
            @Override
            public void run() {
                // Looper.prepare gives this pool thread its own Looper. It is quit before
                // Looper.loop(), which runs what is already queued and returns, freeing the thread.
                Looper.prepare();
                YLog.i("[Yodo1OnlineConfig]", "子线程开始请求OnLineConfig数据。getDeviceId first.");
                //组织参数
                String deviceId = YDeviceUtils.getDeviceId(context);
                // Must run before the identifiers are put into the request, since it normalizes
                // them and may reset them to "0" or "".
                loadIdentifiers(context); //load idenifiers from local
                String timestamp = System.currentTimeMillis() + "";

                JSONObject jparams = new JSONObject();
                // Both names refer to the same object. If a put throws, the request is still
                // posted with whatever fields were added before the exception.
                JSONObject params = jparams;
                try {
                    String gameAppkey = Yodo1Builder.getInstance().getGameAppkey();
                    String appVersion = YAppUtils.getVersionName(context);
                    String publishCode = YSdkUtils.getPublishCode(context);
                    jparams.put("game_appkey", gameAppkey);
                    jparams.put("device_id", deviceId);
                    jparams.put("version", appVersion);
                    jparams.put("channel", publishCode);
                    jparams.put("sdk_type", YSdkUtils.getSdkType(context));
                    jparams.put("sdk_version", YSdkUtils.getSdkVersion(context));
                    jparams.put("data_identifer", dataIdentifier);
                    jparams.put("location_identifer", locationIdentifier);
                    jparams.put("location_lng", longitude);
                    jparams.put("location_lat", latitude);
                    jparams.put("timestamp", timestamp);
                    // The signature covers app key, version, channel and the same timestamp sent
                    // in "timestamp", followed by a fixed suffix, and is MD5-hashed.
                    String sign = gameAppkey + appVersion + publishCode + timestamp + "drateno";

                    jparams.put("sign", YEncodeUtil.MD5Encode(sign));
                } catch (Exception e) {
                    YLog.i("[Yodo1OnlineConfig]", e);
                }

                // The listener passed in decides the outcome through onSuccess or onFailure.
                Yodo1HttpManage.getInstance().post(serverUrl + "/config/getDataV2/", params, listener);
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        };
        //在子线程中请求
        Executors.newCachedThreadPool().execute(requestOnlineConfig);
    }

    /**
     * Normalizes the stored identifiers before a request. The data identifier becomes "0" when it
     * is empty, "null", or when no cached data exists. The location identifier is cleared when it
     * is missing, has a bad ttl, or has expired.
     */
    private void loadIdentifiers(Context context) {
        dataIdentifier = YSharedPreferences.getString(context, "data_identifer");
        dataIdentifier = (TextUtils.isEmpty(dataIdentifier) || "null".equals(dataIdentifier)) ? "0" : dataIdentifier;
        if (hasData(context)) {
            YLog.i("[Yodo1OnlineConfig]", "onlineconfig.json exist ");
        } else { //文件不存在，把dataIdentifier的值设定为"0"
            YLog.i("[Yodo1OnlineConfig]", "onlineconfig.json not exist ");
            dataIdentifier = "0";
        }
        locationIdentifier = YSharedPreferences.getString(context, "location_identifer");
        if (!TextUtils.isEmpty(locationIdentifier)) {
            String location_identifer_ttl = YSharedPreferences.getString(context, "location_identifer_ttl");
            String timestamp_getdata = YSharedPreferences.getString(context, "timestamp_getdata");
            try {
                long ttl = Long.parseLong(location_identifer_ttl);
                long t = Long.parseLong(System.currentTimeMillis() + "");
                long g = Long.parseLong(timestamp_getdata);
                // The ttl is in hours. With ttl "24" and a fetch 25 hours ago, 90,000,000 >
                // 86,400,000, so both identifiers are reset and the full data is requested.
                if (t - g > ttl * 60 * 60 * 1000) {
                    locationIdentifier = "";
                    dataIdentifier = "0"; //此时需请求全部参数
                }
            } catch (NumberFormatException e) {
                locationIdentifier = "";
            }
        } else {
            locationIdentifier = "";
        }
        // restore identifiers
        YSharedPreferences.put(context, "data_identifer", dataIdentifier);
        YSharedPreferences.put(context, "location_identifer", locationIdentifier);
    }

    /**
     * 初始化，获取经纬度
     */
    public void initConfig(Context context) {
        // Only updates the coordinates; call it before getOnlineConfig if the request should carry
        // location.
        updateLocation(context);
    }

    /**
     * 初始化。上下文，appkey，渠道，版本号，sdktype，sdkversion必有用。
     */
    public void init(Context context, String appKey) {
        // A null context or empty key leaves the object uninitialized, so getOnlineConfig keeps
        // answering -1.
        if (context == null || TextUtils.isEmpty(appKey)) {
            YLog.i("[Yodo1OnlineConfig]", "appKey 为空，初始化失败。");
            return;
        }
        // Only the first successful call runs; onDestroy is what allows init to run again.
        if (initialized) {
            YLog.i("[Yodo1OnlineConfig]", "init 已经初始化，return.");
            return;
        }

        initialized = true;
        YLog.v("[Yodo1OnlineConfig]", "*********** Drateno Info ***********");
        YLog.v("[Yodo1OnlineConfig]", "App Key: " + appKey);
        YLog.v("[Yodo1OnlineConfig]", "AppPackageName: " + YAppUtils.getPackageName(context));
        YLog.v("[Yodo1OnlineConfig]", "AppVersionName: " + YAppUtils.getVersionName(context));
        YLog.i("[Yodo1OnlineConfig]", "Publish Channel: " + YSdkUtils.getPublishCode(context));
        YLog.v("[Yodo1OnlineConfig]", "Sdk Type: " + YSdkUtils.getSdkType(context));
        YLog.v("[Yodo1OnlineConfig]", "Sdk Version: " + YSdkUtils.getSdkVersion(context));
        YLog.i("[Yodo1OnlineConfig]", "Sdk Mode: " + YSdkUtils.getSdkMode());
        YLog.v("[Yodo1OnlineConfig]", "*********** Drateno Info ***********");
        // clear old identifiers when appkey,appversion,packagename changed
        String game_appkey = YSharedPreferences.getString(context, "game_appkey");
        String game_packagename = YSharedPreferences.getString(context, "game_packagename");
        String game_version = YSharedPreferences.getString(context, "game_version");
        //若appkey改变，清空dataIdentifier
        if (!TextUtils.isEmpty(game_appkey) && !game_appkey.equals(appKey))
            YSharedPreferences.put(context, "data_identifer", "0");
        //若packagename改变，清空dataIdentifier
        if (!TextUtils.isEmpty(game_packagename) && !game_packagename.equals(YAppUtils.getPackageName(context)))
            YSharedPreferences.put(context, "data_identifer", "0");
        //若version改变，清空dataIdentifier
        if (!TextUtils.isEmpty(game_version) && !game_version.equals(YAppUtils.getVersionName(context)))
            YSharedPreferences.put(context, "data_identifer", "0");
        //更新appkey，packagename，version
        YSharedPreferences.put(context, "game_appkey", appKey);
        YSharedPreferences.put(context, "game_packagename", YAppUtils.getPackageName(context));
        YSharedPreferences.put(context, "game_version", YAppUtils.getVersionName(context));
    }

    /**
     * 有默认值时，从本地获取配置信息
     *
     * @param key          要获取的参数名称
     * @param defaultValue 获取的默认值
     * @return 配置参数值
     */
    public String getConfigParam(String key, String defaultValue) {
        // Uses the application context held by the builder.
        return getConfigParam(Yodo1Builder.getInstance().getApplication(), key, defaultValue);
    }

    /**
     * 有默认值时，从本地获取配置信息
     *
     * @param key          要获取的参数名称
     * @param defaultValue 获取的默认值
     * @param context      上下文
     * @return 配置参数值
     */
    public String getConfigParam(Context context, String key, String defaultValue) {
        try {
            JSONObject data = getJsonData(context);
            if (data != null) {
                // An empty value counts as absent. With data {"a":""} and default "x", the result
                // is "x".
                String resultValue = data.optString(key);
                if (!TextUtils.isEmpty(resultValue))
                    defaultValue = data.optString(key);
            }
        } catch (Exception e) {
            YLog.i("[Yodo1OnlineConfig]", e);
        }

        YLog.i("[Yodo1OnlineConfig]", "getConfigParam " + key + " = " + defaultValue);
        return defaultValue;
    }

    /**
     * 是否存在 data 参数
     *
     * @param context 上下文
     * @return true 存在；false 不存在
     */
    public boolean hasData(Context context) {
        // Calling this can load the cache from disk as a side effect of getJsonData.
        return getJsonData(context) != null;
    }

    /**
     * 获取 data 参数
     *
     * @param context 上下文
     * @return 返回 data JSONObject
     */
    public JSONObject getJsonData(Context context) {
        // Once non-null, the memory copy wins and the files are not read again until a fetch
        // replaces it or onDestroy clears it.
        if (configData != null) {
            return configData;
        }

        try {
            String content = JsonUtils.readJson(context, "onlineconfig");
            // The dedicated "onlineconfig" file takes priority. The full-response file is used
            // only when that file is empty or missing. Parse errors are logged and leave
            // configData as it was.
            if (!TextUtils.isEmpty(content)) {
                configData = new JSONObject(content);
            } else {
                //读取完整的在线参数json
                onlineConfigAll = getOnlineConfigJson(context);
                if (onlineConfigAll != null) {
                    configData = onlineConfigAll.optJSONObject("data");
                }
            }
        } catch (Exception e) {
            YLog.i("[Yodo1OnlineConfig]", e);
        }
        return configData;
    }

    /**
     * 获取在线参数服务器返回的全部数据
     *
     * @param context 上下文
     * @return 返回完整JSONObject
     */
    public JSONObject getOnlineConfigJson(Context context) throws JSONException {
        // Loaded lazily from the "onlineConfigAll" file. A parse failure is logged and null is
        // returned, so the declared JSONException is not thrown by this body.
        if (onlineConfigAll == null) {
            String content = JsonUtils.readJson(context, "onlineConfigAll");
            if (!TextUtils.isEmpty(content)) {
                try {
                    onlineConfigAll = new JSONObject(content);
                } catch (Exception e) {
                    YLog.i("[Yodo1OnlineConfig]", e);
                }
            }
        }
        return onlineConfigAll;
    }

    /**
     * 是否是测试设备
     */
    public boolean isTestDevice(Context context) {
        // The check is case-insensitive, so "on", "TRUE" or "True" mark a test device; anything
        // else, including the empty default, does not.
        String isTestModel = YOnlineConfigUtils.getConfigData(context, "is_test_model", "");
        if ("on".equalsIgnoreCase(isTestModel) || "true".equalsIgnoreCase(isTestModel)) {
            return true;
        }

        return false;
    }
}
