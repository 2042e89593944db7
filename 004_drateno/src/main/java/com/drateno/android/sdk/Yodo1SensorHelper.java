/*
 * Keeps one shared wrapper around ThinkingAnalyticsSDK. init builds a TDConfig from the app id and
 * server URL, picks debug or normal mode, turns on multi-process support and obtains the SDK
 * instance. It then registers common event properties and the list of automatic events. isInit is
 * set at the start of init and gates each public call other than enableConfig: before init, each
 * of these logs and returns, with the getters returning "". tdInstance is assigned only inside
 * init, so the other methods depend on init having run.
 */
package com.drateno.android.sdk;

import android.content.Context;
import android.text.TextUtils;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.drateno.android.sdk.kit.YDeviceUtils;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YSdkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Yodo1SensorHelper {

    private static final String TAG = "[Yodo1ThinkingDataHelper] ";

    private ThinkingAnalyticsSDK tdInstance;
    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static Yodo1SensorHelper instance;
    private boolean isInit = false;

    public static Yodo1SensorHelper getInstance() {
        if (instance == null) {
            instance = new Yodo1SensorHelper();
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param serverUrl 数据接收地址
     * @param keyApi    数据接收端的项目ID
     * @param debug     是否调试模式
     */
    public void init(Context context, String serverUrl, String keyApi, boolean debug) {
        if (isInit) {
            YLog.d(TAG, "Yodo1SensorHelper 禁止多次初始化 ");
            return;
        }
        // Must come before registerSuperProperties at the end of init, whose own isInit check
        // would otherwise return before registering anything.
        isInit = true;

        YLog.i(TAG, "Initialize ThinkingData SDK with AppKey:" + keyApi + " serverURL:" + serverUrl);
        TDConfig config = TDConfig.getInstance(context, keyApi, serverUrl);
        config.setTrackOldData(true);

        //调试配置
        if (debug) {
            config.setMode(TDConfig.ModeEnum.DEBUG);
            ThinkingAnalyticsSDK.enableTrackLog(true);
        } else {
            config.setMode(TDConfig.ModeEnum.NORMAL);
            ThinkingAnalyticsSDK.enableTrackLog(false);
        }
        config.setMutiprocess(true);
        tdInstance = ThinkingAnalyticsSDK.sharedInstance(config);
        // Runs last because it needs tdInstance, which sharedInstance has just assigned.
        registerSuperProperties(context);
    }

    /**
     * 是否已初始化
     */
    public boolean isInitialized() {
        return isInit;
    }

    /**
     * 注册公共事件属性
     */
    private void registerSuperProperties(Context context) {

        YLog.d(TAG, "registerSuperProperties is call ");

        //确认该类没有初始化
        if (!isInit) {
            YLog.d(TAG, "Yodo1SensorHelper 没有初始化 无法registerSuperProperties ");
            return;
        }

        try {
            JSONObject superProperty = new JSONObject();

            // The same value is stored as the device_id super property and passed to identify
            // below.
            String deviceId = YDeviceUtils.getDeviceId(context);
            try {
                superProperty.put("device_id", deviceId);
                superProperty.put("channel_code", YSdkUtils.getChannelCode(context));
                superProperty.put("gameKey", Yodo1Builder.getInstance().getGameAppkey());
                superProperty.put("sdkVersion", YSdkUtils.getSdkVersion(context));
                superProperty.put("publishChannelCode", YSdkUtils.getPublishCode(context));
            } catch (JSONException e) {
                YLog.d(TAG, e);
            }

            tdInstance.setSuperProperties(superProperty);
            tdInstance.identify(deviceId);
            YLog.d(TAG, "setSuperProperties done,superProperties:" + superProperty);

        } catch (Exception e) {
            YLog.d(TAG, "registerSuperProperties  Exception e : " + e.getMessage());
        }
        enableConfig();
    }

    /**
     * Requires init to have assigned tdInstance, since it uses that field with no isInit check;
     * registerSuperProperties calls it at the end of init.
     */
    public void enableConfig() {
        List<ThinkingAnalyticsSDK.AutoTrackEventType> list = new ArrayList<>();
        list.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);
        list.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        list.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        list.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        list.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        list.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);
        // Six automatic event types are enabled in a single call: click, crash, end, install,
        // start and screen view.
        tdInstance.enableAutoTrack(list);
    }

    /**
     * 记录用户行为
     */
    public void track(String eventId, JSONObject properties) {


        if (!isInit) {
            YLog.d(TAG, "Yodo1SensorHelper 没有初始化 无法track eventId ： " + eventId);
            return;
        }
        try {
            // An empty or null event id and null properties are dropped with a log; the try also
            // logs any SDK exception instead of passing it to the caller.
            if (TextUtils.isEmpty(eventId) || properties == null) {
                YLog.d(TAG, "eventId is null or properties is null ");
                return;
            }
            YLog.d(TAG, "track eventId: " + eventId + ", properties:" + properties);
            tdInstance.track(eventId, properties);
        } catch (Exception e) {
            YLog.d(TAG, "track Exception e: " + e.getMessage());
        }
    }

    /**
     * 设置或者修改用户的属性，相同属性会覆盖
     */
    public void profileSet(JSONObject properties) {

        if (!isInit) {
            YLog.d(TAG, "profileSet fail : Yodo1SensorHelper 没有初始化 无法记录用户属性");
            return;
        }

        try {

            // A null object is only logged, and SDK exceptions are logged and swallowed as in
            // track.
            if (properties != null) {
                tdInstance.user_set(properties);
            } else {
                YLog.d(TAG, "profileSet fail : properties is null  ");
            }

        } catch (Exception e) {
            YLog.d(TAG, " profileSet  Exception e : " + e.getMessage());
        }
    }

    /**
     * 获取访客ID
     */
    public String getAnonymousId() {
        if (!isInit) {
            YLog.d(TAG, "getDistinctId null,notInit");
            return "";
        }
        return tdInstance.getDistinctId();
    }

    /**
     * 获取本设备ID
     */
    public String getDeviceId() {
        if (!isInit) {
            YLog.d(TAG, "getDeviceId null,notInit");
            return "";
        }

        return tdInstance.getDeviceId();
    }

    /**
     * 用户登入
     */
    public void login(String loginId) {
        if (!isInit) {
            YLog.d(TAG, "login fail : Yodo1SensorHelper 没有初始化 无法记录用户属性");
            return;
        }

        // Unlike track and profileSet, this call is not wrapped in a try, so exceptions from the
        // SDK reach the caller.
        tdInstance.login(loginId);

    }

    /**
     * 用户登出
     */
    public void loginOut() {
        if (!isInit) {
            YLog.d(TAG, "loginOut fail : Yodo1SensorHelper 没有初始化 无法记录用户属性");
            return;
        }

        // Not wrapped in a try either, so SDK exceptions propagate to the caller.
        tdInstance.logout();

    }
}
