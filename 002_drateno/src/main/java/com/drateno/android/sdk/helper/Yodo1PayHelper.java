/*
 * Runs in-app payments for the SDK and passes Android application, activity and splash lifecycle
 * calls to every registered channel adapter. A purchase goes from product lookup through login if
 * needed, an order id from the server, server order creation and the channel's own pay call. It is
 * then confirmed by polling or by a single submit, and ends in one purchased code for the game
 * listener. One shared instance holds that listener, the init flag, a pay lock with a 60-second
 * fallback timer, a product cache and per-order data for analytics events. init must be called
 * first, and queryMissOrder reconciles unfinished orders kept in shared preferences.
 */
package com.drateno.android.sdk.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.Yodo1Sensor;
import com.drateno.android.sdk.base.Yodo1OpsCallback;
import com.drateno.android.sdk.callback.Yodo1PurchaseListener;
import com.drateno.android.sdk.constants.PayType;
import com.drateno.android.sdk.constants.ProductData;
import com.drateno.android.sdk.kit.JsonUtils;
import com.drateno.android.sdk.kit.YAppUtils;
import com.drateno.android.sdk.kit.YDeviceUtils;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YPermissionUtils;
import com.drateno.android.sdk.kit.YSdkUtils;
import com.drateno.android.sdk.kit.YSharedPreferences;
import com.drateno.android.sdk.kit.YToastUtils;
import com.drateno.android.sdk.net.HttpYodo1Listener;
import com.drateno.android.sdk.open.Yodo1GameUtils;
import com.drateno.android.sdk.open.Yodo1UserCenter;
import com.drateno.android.sdk.ops.payment.GeneratorOrderBean;
import com.drateno.android.sdk.ops.payment.PaymentHelper;
import com.drateno.android.sdk.ops.payment.QeryMissOrderResultListener;
import com.drateno.android.sdk.ops.payment.QueryMissOrders;
import com.drateno.android.sdk.ops.payment.QueryResult;
import com.drateno.android.sdk.ops.payment.ReportOrderBean;
import com.drateno.android.sdk.ops.payment.RequestCreateOrder;
import com.drateno.android.sdk.ops.payment.SyncPayResultListener;
import com.drateno.android.sdk.view.UIUtils;
import com.drateno.android.sdk.view.Yodo1PayActivity;
import com.drateno.sdk.account.Yodo1OpsUser;
import com.drateno.sdk.adapter.ChannelAdapterBase;
import com.drateno.sdk.adapter.ChannelAdapterFactory;
import com.drateno.sdk.adapter.callback.ChannelSDKCallback;
import com.drateno.sdk.adapter.callback.ChannelSDKRequestProductCallback;
import com.drateno.sdk.adapter.callback.Yodo1ResultCallback;
import com.drateno.sdk.adapter.entity.ChannelPayInfo;
import com.drateno.sdk.adapter.entity.User;
import com.drateno.sdk.adapter.function.PayAdapterBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * 支付接口帮助类
 *
 */
public class Yodo1PayHelper implements Yodo1PurchaseListener {

    private static final String TAG = "[Yodo1PayHelper]";

    /**
     * Creates the single instance on first use. The listener, pay lock, init flag and order
     * tracking all live on it, so every caller and every callback in this class works on one
     * shared state.
     */
    public static Yodo1PayHelper getInstance() {
        if (instance == null) {
            instance = new Yodo1PayHelper();
        }
        return instance;
    }

    //使用研发方监听支付回调
    private Yodo1PurchaseListener listener;

    /**
     * Polling schedule for queryOrderByOps: the first query comes 2 s after start, then a tick
     * every 2 s. From 10 s on every other tick is skipped, so queries go out at about 2, 4, 6, 8,
     * 12, 16, 20, 24 and 28 s. After 30 s the loop ends with a missed-order result.
     */
    private static final long PAYQUERY_TIMEOUT = 1000 * 30;// 订单查询 超时时间：30秒
    private static final long PAYQUERY_FIRST_DELAY = 1000 * 2;// 订单查询, 首次延迟2秒
    private static final long PAYQUERY_PERIOD = 1000 * 2;// 订单查询 , 延时间隔
    private static final long PAYQUERY_REMAINDER = 1000 * 10;// 超过10秒后降低查询频率
    /**
     * Counts unknown and network-error query answers. startPay resets it to 0 for each payment,
     * and the polling loop gives up with a missed-order result once it exceeds 20, that is on the
     * 21st such answer.
     */
    private int retryCount;
    private static final int STOP_LOOP_UNKNOWN_RETRY_MAX_COUNT = 20;

    /**
     * True from showLoading until hideLoading or the 60-second timer clears it. While it is set,
     * the list-taking pay returns at once and gives the game no callback.
     */
    private boolean isLock = false;
    private static final long LOCK_MAX_TIME = 1000 * 60;// 60秒
    private Timer lockTimer;

    // 上次渠道支付回调的时间, 用于过滤重复回调
    private long pay_time = 0L;

    /**
     * Takes the pay lock and arms a one-shot fallback timer that clears it after LOCK_MAX_TIME, so
     * a channel that never answers does not block purchases for good. Calling it while already
     * locked changes nothing and keeps the first timer.
     */
    private void lock() {
        if (isLock) {
            return;
        }
        isLock = true;
        // Each lock gets its own Timer thread. The task only resets the flag, and unlock cancels
        // it when the payment ends earlier.
        lockTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                YLog.d(TAG, " payLock, lockTimer unlock ...");
                isLock = false;
            }
        };
        lockTimer.schedule(task, LOCK_MAX_TIME);
        YLog.d(TAG, " payLock, lockTimer start...");
    }

    /**
     * Clears the lock right away. hideLoading calls it, so every path that closes the loading
     * dialog also lets the next payment start.
     */
    private void unlock() {
        YLog.d(TAG, " payLock, unlock ...");
        isLock = false;
        // The fallback of this lock ends with it, so it cannot clear a later payment's lock.
        if (lockTimer != null) {
            lockTimer.cancel();
            lockTimer = null;
        }
    }

    public static Yodo1PayHelper instance;
    /**
     * Product cache for requestProductInfo, filled from the channel's product answer or, when the
     * channel cannot answer, from the local product list. While it holds entries, later requests
     * are answered from it without asking the channel again.
     */
    private static List<ProductData> productALLDatas = new ArrayList<>();

    /**
     * 用来判断是否 init是否被调用
     */
    private boolean isInitSuccess = false;

    /**
     * Private, so instances only come from getInstance.
     */
    private Yodo1PayHelper() {
    }

    // ==================================支付生命周期回调函数===================================================
    public void onSplashCreate(Activity activity) {
        // Each lifecycle method below walks every adapter registered in the channel adapter
        // factory and forwards the call to its basic adapter, skipping null map values. Adapters
        // are called in the map's iteration order on the caller's thread.
        for (Map.Entry<String, ChannelAdapterBase> entry : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
                .entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().getBasicAdapter().onSplashCreate(activity);
            }
        }
    }

    public void onSplashStart(Activity activity) {
        for (Map.Entry<String, ChannelAdapterBase> entry : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
                .entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().getBasicAdapter().onSplashStart(activity);
            }
        }
    }

    public void onSplashResume(Activity activity) {
        for (Map.Entry<String, ChannelAdapterBase> entry : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
                .entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().getBasicAdapter().onSplashResume(activity);
            }
        }
    }

    public void onSplashPause(Activity activity) {
        for (Map.Entry<String, ChannelAdapterBase> entry : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
                .entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().getBasicAdapter().onSplashPause(activity);
            }
        }
    }

    public void onSplashStop(Activity activity) {
        for (Map.Entry<String, ChannelAdapterBase> entry : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
                .entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().getBasicAdapter().onSplashStop(activity);
            }
        }
    }

    public void onSplashDestroy(Activity activity) {
        for (Map.Entry<String, ChannelAdapterBase> entry : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
                .entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().getBasicAdapter().onSplashDestroy(activity);
            }
        }
    }

    /**
     * The intent is handed to each adapter unchanged; this class does not read it itself.
     */
    public void onSplashNewIntent(Activity activity, Intent intent) {
        for (Map.Entry<String, ChannelAdapterBase> entry : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
                .entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().getBasicAdapter().onSplashNewIntent(activity, intent);
            }
        }
    }

    public void onSplashRestart(Activity activity) {
        for (Map.Entry<String, ChannelAdapterBase> entry : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
                .entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().getBasicAdapter().onSplashRestart(activity);
            }
        }
    }

    /**
     * Splash results go only to the adapters. Unlike onActivityResult, no request code is treated
     * here as a pay-screen result.
     */
    public void onSplashActvityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (Map.Entry<String, ChannelAdapterBase> entry : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
                .entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().getBasicAdapter().onSplashActivityResult(activity, requestCode, resultCode, data);
            }
        }
    }

    public void onApplicationAttach(Application app, Context base) {
        for (Map.Entry<String, ChannelAdapterBase> entry : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
                .entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().getBasicAdapter().onApplicationAttach(app, base);
            }
        }
    }

    public void onCreateApplication(Application application) {
        for (Map.Entry<String, ChannelAdapterBase> entry : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
                .entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().getBasicAdapter().onApplicationCreate(application);
            }
        }
    }

    public void onLowMemoryApplication(Application application) {
        for (Map.Entry<String, ChannelAdapterBase> entry : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
                .entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().getBasicAdapter().onApplicationLowMemory(application);
            }
        }
    }

    public void onTrimMemoryApplication(Application application, int level) {
        for (Map.Entry<String, ChannelAdapterBase> entry : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
                .entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().getBasicAdapter().onApplicationTrimMemory(application, level);
            }
        }
    }

    public void onConfigurationChanged(Application application, Configuration config) {
        for (Map.Entry<String, ChannelAdapterBase> entry : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
                .entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().getBasicAdapter().onApplicationConfigurationChanged(application, config);
            }
        }
    }

    /**
     * Besides forwarding activity creation, logs each adapter's channel code with its SDK version,
     * or a notice when the adapter reports an empty version, so the log shows which channels are
     * integrated.
     */
    public void onCreate(Activity activity) {
        for (Map.Entry<String, ChannelAdapterBase> entry : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
                .entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().getBasicAdapter().onActivityCreate(activity);

                String channelCode = entry.getValue().getChannelCode();
                String sdkversion = entry.getValue().getSDKVersion();
                if (TextUtils.isEmpty(sdkversion)) {
                    YLog.d("渠道SDK[" + channelCode + "]暂未设置版本号");
                } else {
                    YLog.d("渠道SDK[" + channelCode + "]版本号为: " + sdkversion);
                }
            }
        }
    }

    public void onStart(Activity activity) {
        for (Map.Entry<String, ChannelAdapterBase> entry : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
                .entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().getBasicAdapter().onActivityStart(activity);
            }
        }
    }

    public void onResume(Activity activity) {
        for (Map.Entry<String, ChannelAdapterBase> entry : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
                .entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().getBasicAdapter().onActivityResume(activity);
            }
        }
    }

    public void onPause(Activity activity) {
        for (Map.Entry<String, ChannelAdapterBase> entry : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
                .entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().getBasicAdapter().onActivityPause(activity);
            }
        }
    }

    public void onStop(Activity activity) {
        for (Map.Entry<String, ChannelAdapterBase> entry : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
                .entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().getBasicAdapter().onActivityStop(activity);
            }
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        for (Map.Entry<String, ChannelAdapterBase> entry : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
                .entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().getBasicAdapter().onActivityNewIntent(activity, intent);
            }
        }
    }

    public void onDestroy(Activity activity) {
        for (Map.Entry<String, ChannelAdapterBase> entry : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
                .entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().getBasicAdapter().onActivityDestroy(activity);
            }
        }
    }

    public void onRestart(Activity activity) {
        for (Map.Entry<String, ChannelAdapterBase> entry : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
                .entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().getBasicAdapter().onActivityRestart(activity);
            }
        }
    }

    /**
     * Forwards the result to every adapter first, then treats request code 8018 as the answer of
     * the built-in pay screen and turns it into a purchased call.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (Map.Entry<String, ChannelAdapterBase> entry : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
                .entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().getBasicAdapter().onActivityResult(activity, requestCode, resultCode, data);
            }
        }

        int RESULT_FOR_ACTIVITY_PAY_VIEW = 8018;
        // The pay-screen result is converted only when a listener is set; otherwise it is only
        // forwarded to the adapters.
        if (requestCode == RESULT_FOR_ACTIVITY_PAY_VIEW && listener != null) {
            // A missing result intent is reported as code 2, the cancel code, with an empty order
            // id and no product.
            if (data == null) {
                this.purchased(2, "", null, null);
                return;
            }
            Bundle b = data.getExtras();
            if (b != null) {
                String orderId = b.getString("orderId");
                // The screen returns its platform as an int. The alipay value maps to
                // PayType.alipay and the wechat value to PayType.wechat; any other value leaves
                // payType null.
                int type = b.getInt("payType");
                PayType payType = null;
                if (type == Yodo1PayActivity.Platform.ALIPAY.val()) {
                    payType = PayType.alipay;
                } else if (type == Yodo1PayActivity.Platform.WECHAT.val()) {
                    payType = PayType.wechat;
                }
                // The activity result code becomes the game code: the success value gives 1, the
                // cancel value gives 2, and anything else stays 0, a failure. For example, a
                // cancelled wechat payment arrives as purchased(2, orderId, null, wechat).
                int code = 0;
                if (resultCode == Yodo1ResultCallback.ResultCode.Success.value()) {
                    code = 1;
                } else if (resultCode == Yodo1ResultCallback.ResultCode.Cancel.value()) {
                    code = 2;
                }

                YLog.d("yodo1Cashier callback for onActivityResult, code = " + code
                        + ", payType = " + payType);
                this.purchased(code, orderId, null, payType);
            } else {
                // A result intent without extras is treated like a missing intent: cancel with no
                // order id.
                this.purchased(2, "", null, null);
            }
        }
    }

    public void onBackPressed(Activity activity) {
        for (Map.Entry<String, ChannelAdapterBase> entry : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
                .entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().getBasicAdapter().onActivityBackPressed(activity);
            }
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults) {
        for (Map.Entry<String, ChannelAdapterBase> entry : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
                .entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().getBasicAdapter().onActivityRequestPermissionsResult(activity, requestCode,
                        permissions, grantResults);
            }
        }
    }

    // ==============================================================================================

    /**
     * 初始化支付相关,必须要先调用该函数
     */
    public void init(Yodo1PurchaseListener listener) {
        YLog.d(TAG, "init call ...listener:" + listener);
        // Stored before product parsing, so even when parsing fails below, the game still receives
        // the 205 codes that later pay calls report.
        this.listener = listener;

        /*
         * 初始化商品列表
         */
        try {
            Context context = Yodo1Builder.getInstance().getApplication();
            // Parses the product list; isInitSuccess becomes true only if this returns without
            // throwing. The pay, product, restore, subscription, verify and goods entry points
            // check that flag.
            Yodo1ProductFactory.getInstance().init(context);
            isInitSuccess = true;
        } catch (Exception e) {
            YLog.e("Yodo1Payment, 错误, 解析商品列表失败. 请确认assets是否存在yodo1_payinfo.xml, 并确保格式正确");
        }
    }

    /**
     * 支付接口(追加游戏额外参数进行支付)
     *
     * @param productId non-null 必填,商品id
     * @param discount  折扣率,默认传0即可
     * @param extraData 游戏额外参数
     */
    public void pay(Activity activity, List<PayType> payTypes, String productId, double discount, String extraData) {
        YLog.d(TAG, " startPay call.productId:" + productId + " extraParam:" + extraData + " discount:"
                + discount + " isLock = " + isLock);
        // Dropped while another payment holds the lock; the game gets no callback for this call.
        if (isLock) {
            return;
        }

        // A null or empty list means all available types. getPayTypeList keeps those with an
        // installed channel adapter, so the branch chosen below depends on which adapters exist.
        if(payTypes == null || payTypes.size() == 0){
            payTypes = getPayTypeList(activity);
        }
        // Cleared for each attempt so an error event from this payment does not carry the channel
        // error code left by an earlier one.
        channelErrorCode = null;
        // Without a successful init the attempt ends with 205 and PayType.channel, before the
        // product is looked up.
        if (!isInitSuccess) {
            YLog.e(TAG, " 终止执行，警告: 使用支付相关接口前必须先调用init进行初始化!");
            this.purchased(205, "", null, PayType.channel);
            return;
        }

        try {
            // An unknown product id yields null and ends with code 0.
            ProductData productData = ProductData.build(productId);
            if (productData == null) {
                getInstance().purchased(0, "", null, PayType.channel);
                return;
            }

            // 处理商品价格折扣
            if (discount != 0) {
                double price = productData.getProductPrice();
                BigDecimal bg = new BigDecimal((price * discount) + "");
                bg = bg.setScale(2, BigDecimal.ROUND_HALF_UP); // 四舍五入法
                productData.setProductPrice(bg.doubleValue());
                YLog.d(TAG, " pay 商品原来价格： " + price + " 商品折扣后价格： " + bg.doubleValue());
            }

            // A single type goes straight to startPay. Otherwise the pay screen opens with the
            // product, the current orientation, the game extra and each type's int value, and runs
            // the chosen payment. An empty list also lands here, with an empty array.
            if (payTypes.size() == 1) {
                startPay(activity, payTypes.get(0), productData, extraData);
            } else {
                int[] payType_arr = new int[payTypes.size()];
                for (int i = 0; i < payTypes.size(); i++) {
                    payType_arr[i] = payTypes.get(i).val();
                    YLog.d("payType_arr[i]==" + payType_arr[i]);
                }

                Intent intent = new Intent(activity, Yodo1PayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("ProductData", productData);
                bundle.putInt("orientation", activity.getResources().getConfiguration().orientation);
                bundle.putString("game_extra", extraData);
                bundle.putIntArray("type", payType_arr);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            // Any exception while building or dispatching the payment is logged and reported as
            // code 0 on the channel type.
            YLog.e(TAG, e);
            getInstance().purchased(0, "", null, PayType.channel);
        }
    }

    /**
     * 执行支付
     *
     * @param payType   支付方式PayType
     * @param extraData 游戏额外参数
     */
    public void startPay(Activity activity, PayType payType, ProductData productData, String extraData) {
        YLog.d(TAG, "startPay call.payType:" + payType + " extraParam:" + extraData + " productData:" + productData);
        // Checked again because startPay is public and can be called without going through the
        // list-taking pay.
        if (!isInitSuccess) {
            YLog.e(TAG, " 终止执行，警告: 使用支付相关接口前必须先调用init进行初始化!");
            this.purchased(205, "", productData, payType);
            return;
        }
        YLog.d(TAG, "startPay call.payType = " + payType + ", extra = " + extraData
                + ", product = " + productData.toString());

        ChannelAdapterBase channelAdapterBase = null;
        // Resolves the channel code for the type: WECHAT, ALIPAY or the configured channel code.
        String payChannelCode = getPayChannelCode(activity, payType);
        // The channel type with channel code "Drateno" opens the built-in pay screen instead of a
        // channel adapter. The result then arrives through onActivityResult, not through purchased
        // here.
        if (payType == PayType.channel && "Drateno".equals(payChannelCode)) { // 开启Yodo1支付界面
            YLog.d(TAG, " 调用Yodo1支付界面 ...");
            Intent intent = new Intent(activity, Yodo1PayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("orientation", activity.getResources().getConfiguration().orientation);
            bundle.putSerializable("ProductData", productData);
            bundle.putString("game_extra", extraData);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            return;
        }

        // An empty code skips the lookup, so the adapter stays null and the 207 branch below runs.
        if (!TextUtils.isEmpty(payChannelCode)) {
            channelAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(payChannelCode);
        }

        // 未获取到支付插件, 可能未接入该支付渠道SDK插件
        if (channelAdapterBase == null) {
            // No adapter exists for the code, so a toast is shown on the UI thread and the attempt
            // ends with 207.
            YLog.e(TAG, " 获取支付插件失败, 可能该渠道工程没有引入, 当前的支付渠道为 : " + payChannelCode);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    YToastUtils.showToast(activity, "不支持当前运营商支付");
                }
            });

            this.purchased(207, "", productData, payType);
            return;
        }
        // Pay adapter of the channel; its permission list is checked next.
        PayAdapterBase payAdapter = channelAdapterBase.getPayAdapter();

        // 动态权限的问题
        if (!YPermissionUtils.requestedPermissions(activity, payAdapter.getPayPermissions())) {
            // When requestedPermissions returns false the attempt ends with 209; nothing here
            // resumes the payment afterwards.
            this.purchased(209, "", productData, payType);
            return;
        }

        // 从这里开始进行支付
        retryCount = 0;
        // With retryCount cleared just above, the polling loop's budget for unknown answers starts
        // fresh. The private overload now performs login, order id, order creation and the channel
        // payment.
        pay(activity, payChannelCode, payAdapter, productData, extraData, payType);
    }

    /**
     * 支付流程逻辑
     *
     * @param activity
     * @param payChannelCode 当前支付渠道值
     * @param payAdapter     当前支付插件
     * @param productData    商品
     * @param extraParam     游戏额外参数
     */
    private void pay(final Activity activity, final String payChannelCode, final PayAdapterBase payAdapter,
                     final ProductData productData, final String extraParam, final PayType payType) {
        // A chain of asynchronous steps: login if needed, then generateOrderIdByOps, then
        // placeOrderByOps, then channelPay. Each step starts from the previous step's callback.
        // Once loading is shown, each failure path closes the dialog, which also releases the pay
        // lock.
        YLog.d(TAG, " pay call.payChannelCode:" + payChannelCode);

        // 如果没登陆的情况下,出现调取第三方SDK支付.这里采取先调用登陆一次,然后算是补票登陆
        if (!Yodo1UserCenter.isLogin()) {
            // When the user is not logged in, a quiet channel login runs first. Success marks the
            // user as logged in and re-enters this method with the same arguments; failure ends
            // with 205. The return below stops this call until the login answers.
            YLog.d(TAG, " not login, callLogin ...");
            callLoginFunction(activity, payChannelCode, new Yodo1ResultCallback() {
                @Override
                public void onResult(ResultCode resultCode, String msg) {
                    YLog.d(TAG, " pay callback,resultCode:" + resultCode + " msg:" + msg);
                    if (resultCode == ResultCode.Success) {
                        //设置当前已经处于登录状态
                        Yodo1UserCenter.getUser().setIsLogin(true);
                        pay(activity, payChannelCode, payAdapter, productData, extraParam, payType);
                    } else {
                        //登录未成功
                        purchased(205, "", productData, payType);
                    }
                }
            });
            return;
        }

        // 显示loading
        YLog.d(TAG, " createOrder in preparing...");
        // Shows the dialog and takes the pay lock from here on, so the list-taking pay rejects new
        // purchases until this one finishes or 60 s pass.
        showLoading(activity);

        // Copies the product fields into the channel request; the order id is added only after the
        // server issues one.
        ChannelPayInfo channelPayInfo = new ChannelPayInfo();
        channelPayInfo.setExtra(extraParam);
        channelPayInfo.setIsRepeated(productData.isRepeated());
        channelPayInfo.setProductId(productData.getProductId());
        channelPayInfo.setProductName(productData.getProductName());
        channelPayInfo.setProductDesc(productData.getProductDesc());
        channelPayInfo.setProductPrice(productData.getProductPrice());
        channelPayInfo.setCurrency(productData.getCurrency());
        channelPayInfo.setCoin(productData.getCoin());
        channelPayInfo.setDiscount(productData.getDiscount());
        final User channelUser = Yodo1UserCenter.getUser();

        // The product's XML element stores channel ids as attributes named fid plus the channel
        // code; for example, channel code WECHAT reads attribute fidWECHAT. Under the DOM
        // getAttribute rule a missing attribute gives an empty string, and that empty fid is
        // copied to productData.
        final Element payElement = Yodo1ProductFactory.getInstance().getProductElement(productData.getProductId());
        channelPayInfo.setChannelFid(payElement.getAttribute("fid" + payChannelCode));
        productData.setChannelFid(channelPayInfo.getChannelFid() + "");

        // Clears the duplicate-callback filter so the channel's first answer for this order passes
        // the 2-second check in channelPay.
        pay_time = 0;
        // The server's answer must be JSON with data.orderId. The result code is not looked at, so
        // any message that fails to parse that way, including a failed request's, closes loading
        // and reports 206.
        generateOrderIdByOps(channelPayInfo, productData, new Yodo1OpsCallback() {
            @Override
            public void onResult(ResultCode resultCode, String msg) {
                String orderId = "";
                try {
                    JSONObject obj = new JSONObject(msg);
                    orderId = obj.getJSONObject("data").getString("orderId");
                    YLog.d(TAG, "generateOrderIdByOps成功，orderid:" + orderId);
                } catch (Exception e) {
                    YLog.d(TAG, "generateOrderIdByOps失败.");
                    hideLoading(activity);
                    purchased(206, channelPayInfo.getOrderId(),
                            productData, payType);
                    return;
                }
                // The new order id goes onto both the channel request and the product, so later
                // callbacks, storage and reports all use it.
                channelPayInfo.setOrderId(orderId);
                productData.setOrderId(orderId);
                // Adapter-specific extra, sent as the extra field of the create-order request.
                String extraParams = payAdapter.createOrderExtra(channelPayInfo, channelUser);
                YLog.d(TAG, " pay, createOrderExtra = " + extraParams);
                placeOrderByOps(activity, payAdapter, payChannelCode, channelPayInfo, extraParams,
                        payType, new Yodo1OpsCallback() {
                            @Override
                            public void onResult(ResultCode resultCode, String msg) {
                                // Every create outcome sends an order request event and records
                                // the order in orderInfo for the later received event.
                                trackOrderCreate(channelPayInfo.getOrderId(), resultCode, channelPayInfo,
                                        payChannelCode);

                                YLog.d(TAG, " pay createOrder callback, resultCode = " + resultCode
                                        + ", msgResponselen = " + (msg == null ? "" : msg.length()));
                                // 创建订单成功
                                if (resultCode == ResultCode.Success) {
                                    // The server response is kept on the request. The adapter can
                                    // read it in pay, and saveProductDatatoLocal takes orderNumber
                                    // from it.
                                    channelPayInfo.setResponse(msg);
                                    channelPay(activity, channelPayInfo, payAdapter, productData, payElement,
                                            extraParam, payType, channelUser);
                                } else {
                                    // 创建订单失败,直接返回loading
                                    hideLoading(activity);
                                    // On create failure the adapter decides with
                                    // createOrderByOpsCallback. True still runs its pay on the UI
                                    // thread with the error message as the response, and the
                                    // channel's error code goes to the game unchanged as the
                                    // purchased code. False ends with 206 and reports the failure
                                    // to the server.
                                    boolean isHold_createOrder = payAdapter.createOrderByOpsCallback(
                                            resultCode.value(), msg, activity, channelPayInfo, payElement,
                                            extraParam, channelUser);
                                    if (isHold_createOrder) {
                                        YLog.d(TAG, " createOder, error msg = " + msg);
                                        channelPayInfo.setResponse(msg);
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                payAdapter.pay(activity, channelPayInfo, payElement,
                                                        extraParam, channelUser, new ChannelSDKCallback() {
                                                            @Override
                                                            public void onResult(int status, int errorCode,
                                                                                 String params) {
                                                                // Set before purchased so the error event emitted
                                                                // there carries this channel code.
                                                                channelErrorCode = errorCode + "";
                                                                YLog.d(TAG, " pay channelpay callback, status = "
                                                                        + status + ", errorCode = " + errorCode
                                                                        + ", params = " + params);
                                                                purchased(errorCode,
                                                                        channelPayInfo.getOrderId(), productData,
                                                                        payType);
                                                            }
                                                        });
                                            }
                                        });
                                    } else {
                                        purchased(206,
                                                channelPayInfo.getOrderId(), productData, payType);

                                        /**
                                         * 上报给Ops创建订单失败
                                         */
                                        reportOrderStatus(productData, null,
                                                String.valueOf(resultCode.value()), msg);
                                    }
                                }
                            }
                        });
            }
        });
    }

    /**
     * 调用渠道支付方法
     *
     * @param channelPayInfo
     * @param payAdapter
     * @param productData
     * @param payElement
     * @param extraParam
     * @param channelUser
     */
    private void channelPay(final Activity activity, final ChannelPayInfo channelPayInfo,
                            final PayAdapterBase payAdapter, final ProductData productData, Element payElement,
                            final String extraParam, final PayType payType, final User channelUser) {
        // Runs the channel's own payment for an order the server accepted, then picks the game
        // code from the channel status. Status 2 means cancel or failure, 1 means paid but still
        // needing confirmation, and any other status is an error mapped through the code table
        // below.
        final String orderId = channelPayInfo.getOrderId();
        productData.setOrderId(orderId);
        productData.setPaytime(System.currentTimeMillis()); // 设置支付时间
        // The order is stored locally before the channel runs, so if the app stops mid-payment
        // queryMissOrder can still find and check it. The final branches below remove it, except
        // for missed or failed confirmations and results the adapter holds.
        saveProductDatatoLocal(activity, channelPayInfo);

        payAdapter.pay(activity, channelPayInfo, payElement, extraParam, channelUser, new ChannelSDKCallback() {
            @Override
            public void onResult(int status, int errorCode, final String params) {
                // Recorded before the duplicate check, so even an ignored repeat updates the code
                // used by error events.
                channelErrorCode = errorCode + "";
                YLog.d(TAG, " pay channelpay callback, status = " + status + ", errorCode = " + errorCode
                        + ", params = " + params);

                // A callback within 2 s of the last accepted one is dropped as a repeat. For
                // example, answers at t and t+1.5 s leave only the first, while one at t+3 s is
                // handled again. pay_time was zeroed in pay, so the first callback always passes.
                if ((System.currentTimeMillis() - pay_time) < PAYQUERY_FIRST_DELAY) {
                    YLog.e(TAG, orderId + "支付PayAdapter回调两次,return");
                    return;
                }
                pay_time = System.currentTimeMillis();
                // JSON params from the channel become the product's extras, which submitOrderByOps
                // and queryOrderByOps send to the server.
                if (JsonUtils.isJson(params)) {
                    productData.setExtras(params);
                }
                switch (status) {
                    // Status 2 is cancel or failure. Error code 208 means the item is already
                    // owned and is reported as success 1 without a server report; any other code
                    // reports 2 and sends the code and params to the server.
                    case 2: // 支付取消或者失败
                        // 消掉Loading窗口
                        hideLoading(activity);
                        removeProductDatatoLocal(activity, productData.getOrderId());
                        if (errorCode == 208) {
                            YLog.d(TAG, "  这是已购买的商品，购买成功");
                            purchased(1, channelPayInfo.getOrderId(), productData, payType);

                        } else {
                            purchased(2, channelPayInfo.getOrderId(), productData, payType);
                            reportOrderStatus(productData, null, String.valueOf(errorCode), params);
                        }
                        break;
                    // Status 1 means the channel says the order is paid, and the adapter chooses
                    // the confirmation. needQueryOrder polls the server and needVerifyOrder
                    // reports success at once; otherwise the result is submitted to the server
                    // once.
                    case 1: // 支付成功
                        // 判断渠道是否需要查询订单,需要就调用queryOrder进行回调,不需要就校验或提交订单状态
                        YLog.d(TAG, " 正在查询订单状态");
                        if (payAdapter.needQueryOrder(activity)) {
                            queryOrderByOps(activity, productData, new Yodo1OpsCallback() {
                                @Override
                                public void onResult(ResultCode resultCode, String msg) {
                                    YLog.d(TAG, " pay queryOrder, resultCode = " + resultCode + ", msg = " + msg);
                                    // 关闭loading
                                    hideLoading(activity);
                                    // Returning true means the adapter handles this result itself,
                                    // so nothing is reported to the game here and the local record
                                    // stays.
                                    boolean isHold_query = payAdapter.queryOrderByOpsCallback(resultCode.value(),
                                            msg, activity, channelPayInfo, payElement, extraParam, channelUser);
                                    if (isHold_query) {
                                        return;
                                    }

                                    // 完成支付
                                    if (resultCode == ResultCode.Success) {
                                        // On confirmation the game gets success and the local
                                        // record is dropped. For 203 and 0 the record stays in
                                        // storage so queryMissOrder can check it again.
                                        purchased(1, orderId, productData, payType);
                                        removeProductDatatoLocal(activity, productData.getOrderId());
                                    } else if (resultCode == ResultCode.Payment_Omissive) {
                                        // 标记为漏单的情况
                                        purchased(203, orderId, productData, payType);
                                        /**
                                         * 上报给Ops 漏单
                                         */
                                        reportOrderStatus(productData, null, String.valueOf(resultCode.value()), msg);
                                    } else {
                                        purchased(0, orderId, productData, payType);

                                        /***
                                         * 上报给Ops，查询订单失败
                                         */
                                        reportOrderStatus(productData, null, String.valueOf(resultCode.value()), msg);
                                    }
                                }
                            });
                        } else {
                            // 需要验证订单时直接回调给游戏,否则提交订单状态
                            if (payAdapter.needVerifyOrder(activity)) {
                                // 关闭loading
                                YLog.d(TAG, " 订单状态校验成功");
                                // In the verification case, success goes to the game without
                                // asking the server.
                                hideLoading(activity);
                                purchased(1, orderId, productData, payType);
                                removeProductDatatoLocal(activity, productData.getOrderId());
                            } else {
                                // Submit path: one server call, whose answer is handled the same
                                // way as a polling answer, including the adapter's chance to hold
                                // it.
                                YLog.d(TAG, " 正在提交订单状态");
                                // 提交订单状态
                                submitOrderByOps(productData, payType, new Yodo1OpsCallback() {
                                    @Override
                                    public void onResult(ResultCode resultCode, String msg) {
                                        YLog.d(TAG, " pay submitOrder, resultCode = " + resultCode
                                                + ", msg = " + msg);
                                        hideLoading(activity);
                                        boolean isHold_query = payAdapter.queryOrderByOpsCallback(
                                                resultCode.value(), msg, activity, channelPayInfo, payElement,
                                                extraParam, channelUser);
                                        if (isHold_query) {
                                            return;
                                        }

                                        if (resultCode == ResultCode.Success) {
                                            purchased(1, orderId, productData, payType);
                                            removeProductDatatoLocal(activity, productData.getOrderId());
                                        } else if (resultCode == ResultCode.Payment_Omissive) {
                                            // 标记为漏单的情况
                                            purchased(203, orderId, productData, payType);
                                            /**
                                             * 上报给Ops 漏单
                                             */
                                            reportOrderStatus(productData, null,
                                                    String.valueOf(resultCode.value()), msg);
                                        } else {
                                            purchased(0, orderId, productData, payType);
                                            /***
                                             * 上报给Ops，查询订单失败
                                             */
                                            reportOrderStatus(productData, null,
                                                    String.valueOf(resultCode.value()), msg);
                                        }
                                    }
                                });
                            }
                        }
                        break;
                    // Any other status closes loading, drops the local record and reports the raw
                    // channel code to the server, then translates the code for the game.
                    default: // 支付失败
                        // 关闭loading
                        hideLoading(activity);
                        removeProductDatatoLocal(activity, productData.getOrderId());

                        /**
                         * 上报给Ops上面报错的信息
                         */
                        reportOrderStatus(productData, null, String.valueOf(errorCode), params);
                        // 渠道错误码转换为回调给游戏的状态码
                        switch (errorCode) {
                            // Channel-to-game code table: 103 and 205 give 205, 104 and 204 give
                            // 207, 203 stays 203, 208 gives success 1 and 209 gives 3. Code 0,
                            // codes 302 to 304 and any other code give 0. For example, channel
                            // error 104 reaches the game as 207.
                            case 0:
                                errorCode = 0;
                                break;
                            case 103:
                            case 205:
                                errorCode = 205;
                                break;
                            case 104:
                            case 204:
                                errorCode = 207;
                                break;
                            case 203:
                                errorCode = 203;
                                break;
                            case 208:
                                YLog.d(TAG, "  这是已购买的商品，购买成功");
                                errorCode = 1;
                                break;
                            case 209:
                                errorCode = 3;
                                break;
                            case 302:
                            case 303:
                            case 304:
                                YLog.d(TAG, "支付更换支付方式errorCode");
                                errorCode = 0;
                                break;
                            default: // 其他错误
                                errorCode = 0;
                                break;
                        }
                        // The game code replaces errorCode here, but channelErrorCode still holds
                        // the raw channel value for the error event.
                        purchased(errorCode, channelPayInfo.getOrderId(), productData, payType);
                        break;
                }
            }
        });
    }

    /**
     * 提交订单状态给OPS
     *
     * @param productData
     * @param callback
     */
    private void submitOrderByOps(ProductData productData, PayType payType, final Yodo1OpsCallback callback) {
        // A single server call with the order id and the channel extras. Only STOP_LOOP_SUCCESSFUL
        // counts as success; every other answer becomes Failed, and there is no retry.
        YLog.d(TAG, " submitOrderByOps call ...");
        YLog.d(TAG, " 该支付方法无回调函数， 正在向汇报成功状态... orderId = " + productData.getOrderId());
        PaymentHelper.getInstance().netSubmitLocalOrder(productData.getOrderId(), productData.getExtras(),
                new SyncPayResultListener() {
                    @Override
                    public void callBack(QueryResult queryResult, String extra) {
                        if (queryResult == QueryResult.STOP_LOOP_SUCCESSFUL) {
                            YLog.d(TAG, " submit order success, stop loop");
                            callback.onResult(Yodo1OpsCallback.ResultCode.Success, extra);
                        } else {
                            YLog.d(TAG, " submit order error, stop loop");
                            callback.onResult(Yodo1OpsCallback.ResultCode.Failed, extra);
                        }
                    }
                });
    }

    /**
     * 远程查询订单
     *
     * @param productData
     * @param callback
     */
    private void queryOrderByOps(final Activity activity, final ProductData productData, final Yodo1OpsCallback callback) {
        YLog.d(TAG, " queryOrderByOps,call ... orderId = " + productData.getOrderId());
        // Start time for the elapsed-time checks; the timer's first tick comes 2 s later.
        final long timeStart = System.currentTimeMillis();
        // A fresh Timer for each query runs the ticks on its own thread. The timeout callback is
        // posted to the UI thread, while the other callbacks run wherever PaymentHelper calls its
        // listener.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            // Toggle used after 10 s so that only every second tick sends a query.
            private boolean flag = false;

            @Override
            public void run() {
                // Elapsed milliseconds since timeStart.
                long remainderTime = System.currentTimeMillis() - timeStart;
                // Past 30 s the timer is cancelled and the caller gets Payment_Omissive, which
                // channelPay turns into code 203.
                if (remainderTime > PAYQUERY_TIMEOUT) {// 超时停止循环
                    YLog.d(TAG, " opsQueryOrder loop time out, stop loop ...");
                    timer.cancel();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(Yodo1OpsCallback.ResultCode.Payment_Omissive, "订单查询超时,漏单" + "");
                        }
                    });
                } else {
                    // 超过10秒后隔一次查询一次
                    if (remainderTime >= PAYQUERY_REMAINDER) {
                        // From 10 s on, a tick with flag false only sets it and returns; the next
                        // tick clears it and queries, which halves the rate.
                        if (flag == false) {
                            flag = true;
                            return;
                        } else {
                            flag = false;
                        }
                    }
                    // Each tick sends a new query without waiting for earlier ones, so several
                    // answers can be outstanding; the first final answer cancels the timer.
                    PaymentHelper.getInstance().netQueryPayResult(productData.getOrderId(), productData.getExtras(),
                            new SyncPayResultListener() {
                                @Override
                                public void callBack(QueryResult queryResult, String extra) {
                                    YLog.d(TAG, " query order , queryResult = " + queryResult);
                                    // Either success state ends the loop with Success.
                                    if (queryResult == QueryResult.STOP_LOOP_SUCCESSFUL_SYNCHRO
                                            || queryResult == QueryResult.STOP_LOOP_SUCCESSFUL) {
                                        YLog.d(TAG, " query order success, stop loop");
                                        timer.cancel();
                                        callback.onResult(Yodo1OpsCallback.ResultCode.Success, extra);
                                    } else if (queryResult == QueryResult.STOP_LOOP_FAILED) {
                                        // A definite failure ends the loop with Failed, which
                                        // channelPay reports as 0.
                                        YLog.d(TAG, " query order failed, stop loop");
                                        timer.cancel();
                                        callback.onResult(Yodo1OpsCallback.ResultCode.Failed, extra);
                                    } else if (queryResult == QueryResult.STOP_LOOP_UNKNOWN
                                            || queryResult == QueryResult.NET_ERROR) {
                                        // Unknown or network-error answers count toward
                                        // retryCount. The 21st ends the loop with
                                        // Payment_Omissive; earlier ones let polling continue.
                                        retryCount++;
                                        if (retryCount > STOP_LOOP_UNKNOWN_RETRY_MAX_COUNT) {
                                            timer.cancel();
                                            callback.onResult(Yodo1OpsCallback.ResultCode.Payment_Omissive, extra);
                                            YLog.d(TAG, " query order unknown, stop retry ");
                                        } else {
                                            YLog.d(TAG, " query order unknown, retry : " + retryCount);
                                        }

                                    } else {
                                        // Any other answer keeps polling until a final answer or
                                        // the 30-second timeout.
                                        YLog.d(TAG, " query order unknown,continue loop");
                                    }
                                }
                            });
                }
            }
        };
        YLog.d(TAG, " queryOrderByOps, start query order loop, orderId = " + productData.getOrderId());
        // First run after PAYQUERY_FIRST_DELAY, then every PAYQUERY_PERIOD; the timer only stops
        // through one of the cancel calls above.
        timer.schedule(task, PAYQUERY_FIRST_DELAY, PAYQUERY_PERIOD);
    }

    /**
     * 优先使用playerId,其次Ops用户ID,都没有则采用设备ID
     *
     * @param activity
     * @return
     */
    public String getUserId(Activity activity) {
        // Picks the first non-empty value among player id, user-center uid and device id; for
        // example, a user with no player id but a uid gets the uid. It serves as the uid for
        // order-id and create-order requests and for missed-order queries.
        String uid = Yodo1UserCenter.getUser().getPlayerId();
        if (TextUtils.isEmpty(uid)) {
            uid = Yodo1UserCenter.getUser().getOpsUid();
        }
        if (TextUtils.isEmpty(uid)) {
            uid = Yodo1GameUtils.getDeviceId(activity);
        }
        YLog.d(TAG, " getUserId call .uid:" + uid);
        return uid;
    }

    /**
     * 调用Ops创建订单
     *
     * @param activity
     * @param payChannelCode
     * @param payInfo
     * @param extraParams
     * @param callback
     */
    private void placeOrderByOps(Activity activity, PayAdapterBase payAdapter, final String payChannelCode,
                                 final ChannelPayInfo payInfo, String extraParams, PayType payType, Yodo1OpsCallback callback) {
        YLog.d(TAG, " placeOrderByOps call ...");
        // Fills the create-order request from the channel request, the logged-in user, the
        // builder's app settings and device data; the answer goes to the callback given by pay.
        RequestCreateOrder orderBean = new RequestCreateOrder();
        orderBean.setOrderId(payInfo.getOrderId());
        orderBean.setItemId(payInfo.getProductId());
        orderBean.setMoney(payInfo.getProductPrice() + "");
        orderBean.setGame_extra(payInfo.getExtra());
        orderBean.setProductName(payInfo.getProductName());
        orderBean.setCurrency(payInfo.getCurrency());
        // Product type is the repeat flag; 1 marks a consumable in the local-storage rules further
        // down.
        orderBean.setProductType(payInfo.isRepeated());
        orderBean.setUid(getUserId(activity));
        orderBean.setUcId(Yodo1UserCenter.getUser().getOpsUid());
        orderBean.setYid(Yodo1OpsUser.getInstance().getYid());
        orderBean.setPlayerId(Yodo1OpsUser.getInstance().getUser().getPlayerId());
        orderBean.setAppKey(Yodo1Builder.getInstance().getGameAppkey());
        orderBean.setRegionCode(Yodo1Builder.getInstance().getRegionCode());
        orderBean.setChannelCode(payChannelCode);
        orderBean.setPublishChannelCode(YSdkUtils.getPublishCode(activity));
        orderBean.setDeviceid(Yodo1GameUtils.getDeviceId(activity));
        orderBean.setNickname(Yodo1UserCenter.getUser().getNickName());
        orderBean.setGameVersion(Yodo1GameUtils.getVersionName());
        orderBean.setGameName(YAppUtils.getAppName(activity));
        orderBean.setExtra(extraParams);
        orderBean.setProductDesc(payInfo.getProductDesc());
        // Each order is for a single unit.
        orderBean.setProductCount("1");
        orderBean.setGameBundleId(YAppUtils.getPackageName(activity));
        orderBean.setSdkType(YSdkUtils.getSdkType(activity));
        orderBean.setSdkVersion(YSdkUtils.getSdkVersion(activity));
        // Looks the channel adapter up again by code, which startPay has already confirmed exists.
        // A null version becomes the text null through the concatenation.
        orderBean.setPaymentChannelVersion(ChannelAdapterFactory.getInstance()
                .getChannelAdapter(payChannelCode).getSDKVersion() + "");
        //设置渠道方商品编号
        orderBean.setChannelItemCode(payInfo.getChannelFid() + "");
        // Game type and channel version are set only when the adapter returns non-empty values, so
        // empty ones stay unset in the request.
        if (payAdapter != null) {
            String sdkMode = payAdapter.getSdkMode(activity);
            if (!TextUtils.isEmpty(sdkMode)) {
                orderBean.setGame_type(sdkMode);
            }

            String channelVersion = payAdapter.getChannelVersion(activity);
            if (!TextUtils.isEmpty(channelVersion)) {
                orderBean.setChannel_version(channelVersion);
            }
        }
        //发送设备信息
        orderBean.setDeviceInfo(YDeviceUtils.getDeviceInfo(activity));
        // Sends the request; the answer reaches the placeOrderByOps callback in pay.
        PaymentHelper.getInstance().netCreateOrder(orderBean, callback);
    }

    /**
     * 渠道登陆接口
     *
     * @param payChannelCode
     * @param callback
     */
    private void callLoginFunction(Activity activity, String payChannelCode, final Yodo1ResultCallback callback) {
        YLog.d(TAG, " callLoginFunction call ...");

        YLog.d(TAG, " <<<提示>>>  检测到该渠道支付之前必须要登陆， 正在自动唤起登陆...");
        // Runs login-before-pay in quiet mode for the payment's channel code, then maps the result
        // back to the result-callback type.
        Yodo1AccountHelper.getInstance().loginBeforePay(activity, payChannelCode,
                "quiet", new Yodo1OpsCallback() {
                    @Override
                    public void onResult(ResultCode resultCode, String msg) {
                        // Only Success maps to Success and every other result becomes Failed; a
                        // null callback just drops the result.
                        Yodo1ResultCallback.ResultCode _resultCode = Yodo1ResultCallback.ResultCode.Failed;
                        if (resultCode == ResultCode.Success) {
                            _resultCode = Yodo1ResultCallback.ResultCode.Success;
                        }
                        if (callback != null) {
                            callback.onResult(_resultCode, msg);
                        }
                    }
                });
    }

    /**
     * 根据支付类型获取渠道支付值
     *
     * @param context
     * @param payType
     * @return
     */
    public String getPayChannelCode(Context context, PayType payType) {
        // The channel type resolves to the builder's configured code, and wechat and alipay to the
        // fixed codes WECHAT and ALIPAY. Any other PayType value leaves an empty string, which
        // startPay answers with 207. A null payType throws NullPointerException in the switch.
        YLog.d(TAG, " getPayChannelCode call ...");
        String channelCode = "";
        switch (payType) {
            case channel:
                channelCode = Yodo1Builder.getInstance().getChannelCode();
                break;
            case wechat:
                channelCode = "WECHAT";
                break;
            case alipay:
                channelCode = "ALIPAY";
                break;
        }
        return channelCode;
    }

    /**
     * 获取当前sdk内可用支付列表
     */
    public List<PayType> getPayTypeList(Context context) {
        // Tries the int values 1 to 3 and maps each to the type whose val() matches. The list
        // keeps those types whose channel adapter exists, in val() order; the Drateno code is
        // never listed.
        YLog.d(TAG, " getPayTypeList call ...");
        List<PayType> list = new ArrayList<>();
        String payChannelCode = "";
        PayType type = null;
        for (int i = 1; i <= 3; i++) {
            // Reset so a value with no matching type is not carried over from the previous round.
            type = null;

            if (i == PayType.wechat.val()) {
                type = PayType.wechat;
            }
            if (i == PayType.alipay.val()) {
                type = PayType.alipay;
            }
            if (i == PayType.channel.val()) {
                type = PayType.channel;
            }
            payChannelCode = getPayChannelCode(context, type);

            addPayTypeToList(context, list, type, payChannelCode);
        }
        return list;
    }

    /**
     * 渠道支付插件存在时, 将支付方式加入列表
     *
     * @param context
     * @param list
     * @param type
     * @param payChannelCode
     */
    private void addPayTypeToList(Context context, List<PayType> list,
                                  PayType type, String payChannelCode) {
        // Adds the type only if a channel adapter is registered for its code and the type is not
        // in the list yet. Null arguments and the Drateno code are skipped.
        YLog.d(TAG, " init call ...");

        if (context == null || list == null || type == null) {
            return;
        }

        // Yodo1支付不加入列表
        if (payChannelCode != null && "Drateno".equals(payChannelCode)) {
            // Drateno opens the built-in pay screen and has no adapter to check.
            return;
        }

        ChannelAdapterBase channelAdapterBase = null;
        if (!TextUtils.isEmpty(payChannelCode)) {
            channelAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(payChannelCode);
        }
        if (channelAdapterBase != null && !list.contains(type)) {
            list.add(type);
        }
    }

    /**
     * 上报订单状态给Ops
     *
     * @param productData
     * @param extraData
     * @param statusCode
     * @param statusMsg
     */
    private void reportOrderStatus(ProductData productData, String extraData, String statusCode, String statusMsg) {
        // Reports with the builder's configured channel code, even for wechat or alipay payments.
        // Nothing is sent before an order id exists; empty extra, code or message fields are left
        // out, and no result listener is passed.
        ReportOrderBean request = new ReportOrderBean();
        request.setChannelCode(Yodo1Builder.getInstance().getChannelCode());
        if (!TextUtils.isEmpty(productData.getOrderId())) {
            request.setOrderId(productData.getOrderId());
            if (!TextUtils.isEmpty(extraData))
                request.setExtra(extraData);
            if (!TextUtils.isEmpty(statusCode))
                request.setStatusCode(statusCode);
            if (!TextUtils.isEmpty(statusMsg))
                request.setStatusMsg(statusMsg);
            PaymentHelper.getInstance().reportOrderStatus(request, null);
        } else {
            YLog.d(TAG, " orderId未生成，order状态不上报。");
        }

    }

    /**
     * 向Ops申请订单号
     *
     * @param channelPayInfo
     * @param productData
     * @param callback
     */
    private void generateOrderIdByOps(ChannelPayInfo channelPayInfo, ProductData productData, Yodo1OpsCallback callback) {
        // Request for a new order id carrying the app key, configured channel code, product id and
        // name, user id and yid; the answer is parsed in pay.
        GeneratorOrderBean bean = new GeneratorOrderBean();
        bean.setAppKey(Yodo1Builder.getInstance().getGameAppkey());
        bean.setChannelCode(Yodo1Builder.getInstance().getChannelCode());
        bean.setProductId(productData.getProductId());
        bean.setProductName(productData.getProductName());
        // The user id is resolved with the builder's current activity, not the activity passed to
        // pay.
        bean.setUid(getUserId(Yodo1Builder.getInstance().getActivity()));
        bean.setYid(Yodo1AccountHelper.getInstance().getUser().getYid());
        PaymentHelper.getInstance().generatOrderId(bean, callback);
    }

    /**
     * 请求获取商品信息
     */
    public void requestProductInfo(final Activity activity, final String queryProductId) {
        // Answers through queryProductInfo; without init it returns with no callback at all.
        YLog.d(TAG, " requestProductInfo call : " + queryProductId);
        if (!isInitSuccess) {
            YLog.e(TAG, " 终止执行，警告: 使用支付相关接口前必须先调用init进行初始化!");
            return;
        }

        // On an empty cache, asks the configured channel's adapter. A true result means the
        // adapter will call back; false, or no adapter, falls back to the local product list
        // below.
        if (productALLDatas == null || productALLDatas.size() == 0) {
            YLog.d(TAG, "size=0 requestALLProductInfo call ...");
            boolean result = false;
            List<Element> elementList = Yodo1ProductFactory.getInstance().getAllProduct();
            ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory
                    .getInstance().getChannelAdapter(Yodo1Builder.getInstance().getChannelCode());
            if (channelAdapterBase != null) {
                result = channelAdapterBase.getPayAdapter().requestProductInfo(activity,
                        elementList, new ChannelSDKRequestProductCallback() {

                            @Override
                            public void onResult(int status, List<ChannelPayInfo> products) {
                                // The cache is cleared first, and only status 1 with a list
                                // refills it, so a failed answer leaves it empty and the next
                                // request asks the channel again. Each product is also written
                                // back into the product factory.
                                productALLDatas.clear();
                                YLog.d(TAG, " requestProductInfo, status = " + status);
                                if (status == 1 && products != null) {
                                    ChannelPayInfo payInfo = null;
                                    for (int i = 0; i < products.size(); i++) {
                                        payInfo = products.get(i);
                                        ProductData productData = new ProductData(payInfo.getProductId());
                                        productData.setProductName(payInfo.getProductName());
                                        productData.setProductDesc(payInfo.getProductDesc());
                                        productData.setProductPrice(payInfo.getProductPrice());
                                        productData.setCoin(payInfo.getCoin());
                                        productData.setCurrency(payInfo.getCurrency());
                                        productData.setChannelFid(payInfo.getChannelFid());
                                        productData.setPriceDisplay(payInfo.getPriceDisplay());
                                        productData.setIsRepeated(payInfo.isRepeated());
                                        productALLDatas.add(productData);
                                        Yodo1ProductFactory.getInstance().updataProductData(productData);
                                    }
                                }
                                // Runs after the refill, so the lookup sees the channel's products
                                // and prices.
                                productCallback(activity, queryProductId);
                            }
                        });
            }
            YLog.d(TAG, "ChannelAdapter RequestProduct result:" + result + " channelAdapterBase:"
                    + channelAdapterBase);

            // 如果没有可用的，按照逻辑默认从本地获取一次
            if (!result) {
                // When the channel cannot answer, the cache becomes the local product list and is
                // answered from at once.
                productALLDatas.clear();
                productALLDatas = Yodo1ProductFactory.getInstance().getProducts();
                productCallback(activity, queryProductId);
            }
        } else {

            // When the cache is already filled, the answer comes from memory with no channel call.
            productCallback(activity, queryProductId);
        }

    }

    /**
     * An empty query id returns every cached product; otherwise only entries whose id equals it
     * are returned, and null entries are skipped. The code is 1 when anything is returned, else 0;
     * for example, an id absent from the cache gives queryProductInfo(0, empty list).
     */
    private void productCallback(Activity activity, String queryProductId) {
        List<ProductData> productDatas = new ArrayList<>();
        YLog.d(TAG, "productALLDatas size:" + productALLDatas.size()
                + " queryProductId:" + queryProductId);
        // 从所有可用id里获取到需要的id的数据返回
        if (TextUtils.isEmpty(queryProductId)) {
            productDatas.addAll(productALLDatas);
        } else {
            for (int i = 0; i < productALLDatas.size(); i++) {
                ProductData productData = productALLDatas.get(i);
                if (productData == null) {
                    continue;
                }
                if (queryProductId.equals(productData.getProductId())) {
                    YLog.d(TAG, "index:" + i + " ProductData:" + productData);
                    productDatas.add(productData);
                }
            }
        }
        if (productDatas.size() > 0) {
            queryProductInfo(1, productDatas);
        } else {
            queryProductInfo(0, productDatas);
        }
    }

    /**
     * 恢复购买
     */
    public boolean restorePurchase(Activity activity) {
        // Returns whether the adapter accepted the request. It is false when not initialised, when
        // no adapter exists or when the adapter declines, and in those cases the listener hears
        // nothing.
        YLog.d(TAG, " restorePurchase call ...");
        if (!isInitSuccess) {
            YLog.e(TAG, " 终止执行，警告: 使用支付相关接口前必须先调用init进行初始化!");
            return false;
        }

        final List<ProductData> productDatas = new ArrayList<>();
        boolean result = false;
        List<Element> elementList = Yodo1ProductFactory.getInstance().getAllProduct();
        ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance()
                .getChannelAdapter(Yodo1Builder.getInstance().getChannelCode());
        if (channelAdapterBase != null) {
            result = channelAdapterBase.getPayAdapter().restorePurchases(activity, elementList,
                    new ChannelSDKRequestProductCallback() {

                        @Override
                        public void onResult(int status, List<ChannelPayInfo> products) {
                            // Status 1 reports 1 with the restored products, an empty list when
                            // the channel's list is null; any other status is passed on with an
                            // empty list.
                            if (status == 1) {
                                if (products != null) {
                                    ChannelPayInfo payInfo = null;
                                    for (int i = 0; i < products.size(); i++) {
                                        payInfo = products.get(i);
                                        ProductData productData = new ProductData(payInfo.getProductId());
                                        productData.setProductName(payInfo.getProductName());
                                        productData.setProductDesc(payInfo.getProductDesc());
                                        productData.setProductPrice(payInfo.getProductPrice());
                                        productData.setCoin(payInfo.getCoin());
                                        productData.setCurrency(payInfo.getCurrency());
                                        productData.setChannelFid(payInfo.getChannelFid());
                                        productData.setPriceDisplay(payInfo.getPriceDisplay());
                                        productDatas.add(productData);
                                    }
                                }
                                restorePurchased(1, productDatas);
                            } else {
                                restorePurchased(status, productDatas);
                            }
                        }
                    });
        }
        return result;
    }

    /**
     * 漏单查询接口
     * 1.请求服务器查询漏单, 然后检查本地缓存订单的状态
     * 2.使用渠道SDK去获取
     * 3.渠道不支持时直接返回已收集的订单
     */
    public void queryMissOrder(final Activity activity) {
        // Reads the locally stored unfinished orders, asks the server for missed orders and merges
        // them, queries each local order in turn, then asks the channel, and finally reports
        // through the private queryMissOrder. Results are keyed by order id, so an order found by
        // several steps appears once. A failed server call skips only the merge step.
        YLog.d(TAG, " queryMissOrder call ...userId:" + getUserId(activity));
        final HashMap<String, ProductData> productDatas = new HashMap<>();

        // Read once here, before the server step can delete records from storage, so the per-order
        // queries below still run over this earlier list.
        final List<ChannelPayInfo> localMissProduct = getLocalMissProduct(activity);
        PaymentHelper.getInstance().queryMissOrdersV2(getUserId(activity), Yodo1Builder.getInstance().getGameAppkey(),
                Yodo1Builder.getInstance().getRegionCode(), Yodo1Builder.getInstance().getChannelCode(),
                new QeryMissOrderResultListener() {

                    @Override
                    public void onSuccess(int code, String msg, QueryMissOrders pojo) {
                        queryMissOrder_addAndRemove(activity, productDatas, pojo);
                        queryMissORder_interatorQueryOrders(activity, productDatas, localMissProduct, 0, new Runnable() {
                            @Override
                            public void run() {
                                queryMissORderByChannel(activity, productDatas);
                            }
                        });
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        queryMissORder_interatorQueryOrders(activity, productDatas, localMissProduct, 0, new Runnable() {
                            @Override
                            public void run() {
                                queryMissORderByChannel(activity, productDatas);
                            }
                        });
                    }
                });
    }

    /**
     * Queries the local orders strictly one at a time: the next query starts only from the
     * previous answer. An index outside the list, such as 0 on an empty list, makes get throw, and
     * the finish runnable runs at once.
     */
    private void queryMissORder_interatorQueryOrders(final Activity activity, final HashMap<String, ProductData> productDatas, final List<ChannelPayInfo> localMissProduct, final int index,
                                                     final Runnable finishlistener) {
        ChannelPayInfo wrapChannelPayInfo = null;
        YLog.d(TAG, "queryMissORder_interator QueryOrders localMissProductize:" + localMissProduct.size() + "  index:" + index);
        try {
            wrapChannelPayInfo = localMissProduct.get(index);
        } catch (Exception e) {
            finishlistener.run();
            return;
        }
        final ChannelPayInfo finalInfo = wrapChannelPayInfo;
        PaymentHelper.getInstance().netQueryPayResult(finalInfo.getOrderId(), null, new HttpYodo1Listener() {
            @Override
            public void onSuccess(int i, String s, JSONObject jsonObject) {

                // Server statuses 1 and 3 to 9 count as paid: the local product gets this order id
                // and fid, joins the result map, and the local record is removed. Other values,
                // including a missing status read as 0, keep the record for a later check.
                int status = jsonObject.optInt("status", 0);
                switch (status) {
                    case 1:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        ProductData pData = Yodo1ProductFactory.getInstance().getProductData(finalInfo.getProductId());
                        if (pData != null) {
                            pData.setOrderId(finalInfo.getOrderId());
                            if (!TextUtils.isEmpty(finalInfo.getChannelFid())) {
                                pData.setChannelFid(finalInfo.getChannelFid());
                            }
                            productDatas.put(finalInfo.getOrderId(), pData);
                        }
                        removeProductDatatoLocal(activity, finalInfo.getOrderId());
                        break;
                }
                // The last index runs the finish step; for example, with three records, indexes 0,
                // 1 and 2 are queried in turn and the answer for index 2 moves on to the channel
                // query.
                if (localMissProduct.size() - 1 == index) {
                    finishlistener.run();
                } else {
                    if (index < localMissProduct.size() - 1) {
                        queryMissORder_interatorQueryOrders(activity, productDatas, localMissProduct, index + 1, finishlistener);
                    }
                }

            }

            @Override
            public void onFailure(int i, String s) {
                // Failure code 10 drops the local record and other failures keep it; either way
                // the walk continues.
                if (i == 10) {
                    removeProductDatatoLocal(activity, finalInfo.getOrderId());
                }
                if (localMissProduct.size() - 1 == index) {
                    finishlistener.run();
                } else {
                    if (index < localMissProduct.size() - 1) {
                        queryMissORder_interatorQueryOrders(activity, productDatas, localMissProduct, index + 1, finishlistener);
                    }
                }
            }
        });
    }

    private void queryMissORderByChannel(final Activity activity, final HashMap<String, ProductData> productDatas) {
        // Asks the configured channel for its own missed orders and reports the merged map. Status
        // 1 with products adds each known product under its order id, removes its local record and
        // reports 1. Otherwise it reports 1 if earlier steps found orders, else the channel's
        // status; for example, channel status 0 with two server orders already collected still
        // reports 1 with two entries.
        YLog.d(TAG, " queryMissORderByChannel call.productDatas:" + productDatas);
        ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory
                .getInstance().getChannelAdapter(Yodo1Builder.getInstance().getChannelCode());
        YLog.d(TAG, " channelAdapter:" + channelAdapterBase);
        boolean result = false;
        if (channelAdapterBase != null) {
            result = channelAdapterBase.getPayAdapter().queryMissOrder(activity, new ChannelSDKRequestProductCallback() {

                @Override
                public void onResult(int status,
                                     List<ChannelPayInfo> products) {
                    int size = products == null ? 0 : products.size();
                    YLog.e(TAG, "queryMissOrder channel返回,status:" + status + " size:" + size);
                    if (size > 0) {
                        for (ChannelPayInfo i : products) {
                            YLog.e(TAG, "OrderId:" + i.getOrderId() + " productId:" + i.getProductId()
                                    + " fid:" + i.getChannelFid());
                        }
                    }
                    if (status == 1) {
                        if (products != null && products.size() > 0) {
                            for (int i = 0; i < products.size(); i++) {
                                ChannelPayInfo payInfo = products.get(i);
                                // Products unknown to the factory are left out of the result, but
                                // their local record is still removed.
                                ProductData pData = Yodo1ProductFactory.getInstance().getProductData(payInfo.getProductId());
                                if (pData != null) {
                                    pData.setOrderId(payInfo.getOrderId());
                                    if (!TextUtils.isEmpty(payInfo.getChannelFid())) {
                                        pData.setChannelFid(payInfo.getChannelFid());
                                    }
                                    productDatas.put(payInfo.getOrderId(), pData);
                                }

                                removeProductDatatoLocal(activity, payInfo.getOrderId());
                            }
                            YLog.e(TAG, "queryMissOrder channel productsList.size:" + productDatas.size());
                            queryMissOrder(1, productDatas);
                        } else {
                            YLog.e(TAG, "queryMissOrder channel 查询漏单，没有数据");
                            queryMissOrder(productDatas.size() == 0 ? status : 1, productDatas);
                        }
                    } else {
                        YLog.e(TAG, "queryMissOrder channel 查询漏单返回失败");
                        queryMissOrder(productDatas.size() == 0 ? status : 1, productDatas);
                    }
                }
            });
        }
        // 渠道不支持时直接返回已收集的订单
        if (!result) {
            // With no adapter, or when the adapter declines, the collected orders are reported
            // with code 1, even when none were found.
            int size = productDatas == null ? 0 : productDatas.size();
            YLog.d(TAG, "queryMissOrder 本地返回.productDatas:" + productDatas + " size:" + size);
            if (size > 0) {
                for (String k : productDatas.keySet()) {
                    ProductData i = productDatas.get(k);
                    YLog.e(TAG, "OrderId:" + i.getOrderId() + " productId:" + i.getProductId()
                            + " fid:" + i.getChannelFid());
                }
            }
            queryMissOrder(1, productDatas);
        }
    }

    /**
     * 收集服务器返回的漏单, 并移除本地缓存中对应的订单
     *
     * @param activity
     * @param productDatas
     * @param pojo
     */
    private void queryMissOrder_addAndRemove(Activity activity, HashMap<String, ProductData> productDatas, QueryMissOrders pojo) {
        // For each server-reported order, the known product gets its order id and joins the map.
        // Local records then go by type: a consumable (repeat flag 1) is removed when its order id
        // matches, and a non-consumable is removed when its product id matches, whatever its order
        // id. For example, server order A for non-consumable P also removes a stored order B for
        // P.
        List<ChannelPayInfo> localMissProduct = getLocalMissProduct(activity);
        YLog.d(TAG, "queryMissOrder_addAndRemove queryMissOrderV2 JSONArrayLength ： " + localMissProduct.size());
        if (pojo != null) {
            if (pojo.getData() != null && !pojo.getData().isEmpty()) {
                List<QueryMissOrders.MissOrder> data = pojo.getData();
                for (QueryMissOrders.MissOrder order : data) {
                    String orderId = order.getOrderId();
                    String productId = order.getProductId();
                    ProductData product = Yodo1ProductFactory.getInstance().getProductData(productId);
                    if (product != null) {
                        product.setOrderId(orderId);
                        productDatas.put(orderId, product);
                    }
                    if (!localMissProduct.isEmpty()) {
                        for (ChannelPayInfo info : localMissProduct) {
                            if (info.isRepeated() == 1 && TextUtils.equals(orderId, info.getOrderId())) {
                                removeProductDatatoLocal(activity, orderId);
                            } else if (info.isRepeated() != 1) {
                                // 非消耗品一个商品只允许有一个订单
                                if (TextUtils.equals(productId, info.getProductId())) {
                                    removeProductDatatoLocal(activity, info.getOrderId());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 订阅查询
     */
    public void querySubscriptions(Activity activity) {
        // Without init or without a channel adapter, the listener hears nothing.
        YLog.d(TAG, " querySubscriptions call ...");
        if (!isInitSuccess) {
            YLog.e(TAG, " 终止执行，警告: 使用支付相关接口前必须先调用init进行初始化!");
            return;
        }
        List<Element> elementList = Yodo1ProductFactory.getInstance().getAllProduct();
        ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance()
                .getChannelAdapter(Yodo1Builder.getInstance().getChannelCode());
        if (channelAdapterBase != null) {
            channelAdapterBase.getPayAdapter().querySubscriptions(activity,
                    elementList, new ChannelSDKRequestProductCallback() {

                        @Override
                        public void onResult(int status, List<ChannelPayInfo> products) {
                            // The time passed on is the device clock at the moment the channel
                            // answers.
                            long serverTime = System.currentTimeMillis();
                            // Status 1 sends 1 with each subscription's fid, pay time, expiry and
                            // auto-renew flag; any other status is forwarded with a null list.
                            if (status == 1) {
                                List<ProductData> productsList = new ArrayList<>();
                                if (products != null) {
                                    ChannelPayInfo payInfo = null;
                                    for (int i = 0; i < products.size(); i++) {
                                        payInfo = products.get(i);
                                        ProductData productData = new ProductData(payInfo.getProductId());
                                        productData.setChannelFid(payInfo.getChannelFid());
                                        productData.setPaytime(payInfo.getPaytime());
                                        productData.setexpiresTime(payInfo.getexpiresTime());
                                        productData.setAutoRenewing(payInfo.isAutoRenewing());
                                        productsList.add(productData);
                                    }
                                }
                                querySubscriptions(1, serverTime, productsList);
                            } else {
                                querySubscriptions(status, serverTime, null);
                            }
                        }
                    });
        }
    }

    /**
     * 内购验证
     */
    public void inAppVerify(Activity activity) {
        // Only status 1 reaches the listener; any other status, a missing adapter or a missing
        // init gives no callback.
        YLog.d(TAG, " inAppVerify call ...");
        if (!isInitSuccess) {
            YLog.e(TAG, " 终止执行，警告: 使用支付相关接口前必须先调用init进行初始化!");
            return;
        }
        List<Element> elementList = Yodo1ProductFactory.getInstance().getAllProduct();
        ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance()
                .getChannelAdapter(Yodo1Builder.getInstance().getChannelCode());
        if (channelAdapterBase != null) {
            channelAdapterBase.getPayAdapter().inAppPurchasesVerify(activity,
                    elementList, new ChannelSDKRequestProductCallback() {

                        @Override
                        public void onResult(int status, List<ChannelPayInfo> products) {
                            if (status == 1) {
                                List<ProductData> productDatas = new ArrayList<>();
                                if (products != null) {
                                    ChannelPayInfo payInfo = null;
                                    for (int i = 0; i < products.size(); i++) {
                                        payInfo = products.get(i);
                                        ProductData productData = new ProductData(payInfo.getProductId());
                                        productData.setProductName(payInfo.getProductName());
                                        productData.setProductDesc(payInfo.getProductDesc());
                                        productData.setProductPrice(payInfo.getProductPrice());
                                        productData.setCoin(payInfo.getCoin());
                                        productData.setCurrency(payInfo.getCurrency());
                                        productData.setChannelFid(payInfo.getChannelFid());
                                        productData.setPriceDisplay(payInfo.getPriceDisplay());
                                        productDatas.add(productData);
                                        YLog.d(TAG, "inAppVerify success " + productData.getChannelFid());
                                    }
                                }
                                inAppVerifyPurchased(1, productDatas);
                            }
                        }
                    });
        }
    }


    /**
     * 发货接口
     *
     * @param orders
     */
    public void sendGoods(String[] orders) {
        // Tells the server the listed orders were delivered. It returns with no callback when not
        // initialised, when orders is null or empty, or in online SDK mode. The server result maps
        // to 1 on success and -1 otherwise.
        YLog.d(TAG, " sendGoods call ...");
        if (!isInitSuccess) {
            YLog.d(TAG, " 终止执行，警告: 使用支付相关接口前必须先调用init进行初始化!");
            return;
        }
        if (orders == null || orders.length <= 0) {
            YLog.d(TAG, " 终止执行，orders为空。");
            return;
        }
        if ("online".equals(YSdkUtils.getSdkMode())) {
            YLog.d(TAG, " 终止执行，警告: 网游不调用发货接口");
            return;
        }

        PaymentHelper.getInstance().netSendGoodsOver(Arrays.asList(orders), new Yodo1OpsCallback() {
            @Override
            public void onResult(ResultCode resultCode, String msg) {
                if (resultCode == ResultCode.Success) {
                    YLog.d(TAG, "通知发货 >>>>> success");
                    sendGoods(1, msg);
                } else {
                    YLog.d(TAG, "通知发货 >>>>> fail");
                    sendGoods(-1, msg);
                }
            }
        });
    }

    /**
     * 发货失败接口
     *
     * @param orders
     */
    public void sendGoodsFail(String[] orders) {
        // Same guards and 1 / -1 mapping as sendGoods, but reports the orders as not delivered.
        YLog.d(TAG, " sendGoodsFail call ...");
        if (!isInitSuccess) {
            YLog.d(TAG, " 终止执行，警告: 使用支付相关接口前必须先调用init进行初始化!");
            return;
        }
        if (orders == null || orders.length <= 0) {
            YLog.d(TAG, " 终止执行，orders为空。");
            return;
        }
        if ("online".equals(YSdkUtils.getSdkMode())) {
            YLog.d(TAG, " 终止执行，警告: 网游不调用发货接口");
            return;
        }
        PaymentHelper.getInstance().netSendGoodsFail(Arrays.asList(orders), new Yodo1OpsCallback() {
            @Override
            public void onResult(ResultCode resultCode, String msg) {
                if (resultCode == ResultCode.Success) {
                    YLog.d(TAG, "通知发货失败。 >>>>> success");
                    sendGoodsFail(1, msg);
                } else {
                    YLog.d(TAG, "通知发货失败。 >>>>> Fail");
                    sendGoodsFail(-1, msg);
                }
            }
        });
    }
    // ==============未完成订单 逻辑处理===============

    /**
     * 存储未完成的订单到本地
     *
     * @param activity
     * @param payInfo
     */
    private void saveProductDatatoLocal(Context activity, ChannelPayInfo payInfo) {
        // Keeps an unfinished order in shared preferences as one object in a JSON array, skipping
        // orders without an id. A new order is skipped when a stored consumable has the same order
        // id, or when a stored non-consumable has the same product id.
        if (payInfo == null || TextUtils.isEmpty(payInfo.getOrderId())) {
            return;
        }

        boolean isExit = false;
        // The raw text is used for appending and the parsed list for the duplicate check; both
        // read the same key.
        String data = YSharedPreferences.getString(activity, "MissOrderProductData");
        List<ChannelPayInfo> localMissProduct = getLocalMissProduct(activity);
        for (ChannelPayInfo info : localMissProduct) {
            if (info.isRepeated() == 1 && TextUtils.equals(info.getOrderId(), payInfo.getOrderId())) {
                // 消费品orderid已经存在
                isExit = true;
                break;
            } else if (info.isRepeated() != 1) {
                // 非消耗品一个商品只允许有一个订单
                if (TextUtils.equals(info.getProductId(), payInfo.getProductId())) {
                    isExit = true;
                    break;
                }
            }
        }
        try {
            JSONArray array;
            if (TextUtils.isEmpty(data)) {
                array = new JSONArray();
            } else {
                array = new JSONArray(data);
            }

            if (!isExit) {
                JSONObject object = new JSONObject();
                object.put("orderId", payInfo.getOrderId());
                object.put("paytime", payInfo.getPaytime());
                object.put("isRepeat", payInfo.isRepeated());
                object.put("extras", payInfo.getExtra());
                object.put("productId", payInfo.getProductId());
                object.put("productName", payInfo.getProductName());
                object.put("productDesc", payInfo.getProductDesc());
                object.put("productPrice", payInfo.getProductPrice());
                object.put("channelFid", payInfo.getChannelFid());//添加当前支付渠道商品fid
                // The create-order response must be JSON, and its orderNumber is kept as
                // channelOrderId. A non-JSON response throws JSONException, which is caught below,
                // and the order is not stored.
                JSONObject payInfoJson = new JSONObject(payInfo.getResponse());
                if (payInfoJson.has("orderNumber")) {
                    object.put("channelOrderId", payInfoJson.optString("orderNumber"));
                }
                array.put(object);
                YLog.d(TAG, "已经将订单信息存储至本地 " + array.toString());
                // The whole array is written back under the same key, replacing the previous
                // value.
                YSharedPreferences.put(activity, "MissOrderProductData", array.toString());
            } else {
                YLog.d(TAG, "消耗品orderId已经存在,非消耗品productId已经存在。");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 移除本地未完成的订单
     *
     * @param removeOrderId
     */
    private void removeProductDatatoLocal(Context context, String removeOrderId) {

        // With no current activity in the builder, the storage is left untouched.
        if (Yodo1Builder.getInstance().getActivity() == null) {
            YLog.e( "应用已退出");
            return;
        }

        String data = YSharedPreferences.getString(context, "MissOrderProductData");
        YLog.d(TAG, "removeProductDatatoLocal 获取本地缓存的订单信息 " + data);
        if (TextUtils.isEmpty(data)) {
            YLog.d("本地没有缓存的漏单信息");
            return;
        }
        try {
            // Copies every record whose orderId differs, so all records with the matching id are
            // dropped; storage is rewritten only if the length changed.
            JSONArray array = new JSONArray();
            JSONArray arr = new JSONArray(data);
            for (int i = 0; i < arr.length(); i++) {

                JSONObject object = arr.getJSONObject(i);

                String orderId = object.optString("orderId");

                if (!TextUtils.equals(removeOrderId, orderId)) {
                    array.put(object);
                }
            }

            if (arr.length() == array.length()) {

                YLog.d(TAG, "没有需要移除的订单，漏单长度:" + arr.length());
            } else {
                YLog.d(TAG, "移除订单后漏单长度:" + array.length());

                YSharedPreferences.put(context, "MissOrderProductData", array.toString());
            }
        } catch (Exception e) {
            // Unparsable storage is logged and left as it is.
            YLog.d("removeProductDatatoLocal", e);
        }
    }

    /**
     * 获取本地存储的支付未完整的订单信息
     *
     * @param context
     * @return
     */
    private List<ChannelPayInfo> getLocalMissProduct(Context context) {
        // Rebuilds the stored records, returning an empty list when there is no current activity
        // or no stored data.
        List<ChannelPayInfo> channelPayInfos = new ArrayList<>();
        if (Yodo1Builder.getInstance().getActivity() == null) {
            YLog.e( "应用已退出");
            return channelPayInfos;
        }
        String data = YSharedPreferences.getString(context, "MissOrderProductData");
        YLog.d(TAG, "获取本地缓存的订单信息 " + data);
        if (TextUtils.isEmpty(data)) {
            YLog.d("本地没有缓存的漏单信息");
            return channelPayInfos;
        }

        try {
            JSONArray array = new JSONArray(data);
            int len = array.length();
            for (int i = 0; i < len; i++) {
                // An entry that is not a JSON object throws in the cast; the outer catch then ends
                // the read, keeping the entries before it.
                JSONObject jsonObject = (JSONObject) array.get(i);
                ChannelPayInfo info = new ChannelPayInfo();
                try {
                    info.setOrderId(jsonObject.optString("orderId"));
                    info.setPaytime(jsonObject.optLong("paytime"));
                    info.setExtra(jsonObject.optString("extras"));
                    info.setProductId(jsonObject.optString("productId"));
                    info.setProductName(jsonObject.optString("productName"));
                    info.setProductDesc(jsonObject.optString("productDesc"));
                    info.setProductPrice(jsonObject.optDouble("productPrice"));
                    // Records without isRepeat count as consumables (1). Other missing fields read
                    // as empty strings, 0 or NaN through the opt methods.
                    info.setIsRepeated(jsonObject.optInt("isRepeat", 1));
                    info.setChannelFid(jsonObject.optString("channelFid")); // 存储的渠道方商品编号
                    JSONObject jsonObjectRes = new JSONObject();
                    // Rebuilds a response object with orderNumber taken from channelOrderId, plus
                    // privateKey and publicKey. saveProductDatatoLocal does not write those two
                    // keys, so records it stored give empty strings for them.
                    jsonObjectRes.put("orderNumber", jsonObject.optString("channelOrderId"));
                    jsonObjectRes.put("privateKey", jsonObject.optString("privateKey"));
                    jsonObjectRes.put("publicKey", jsonObject.optString("publicKey"));
                    info.setResponse(jsonObjectRes.toString());
                } catch (Exception e2) {
                    // A field error is logged, and the partly filled record is still added.
                    YLog.d("本地缓存出错,index:" + i + " info:" + jsonObject, e2);
                }
                channelPayInfos.add(info);
            }
        } catch (Exception e) {
            YLog.d(TAG, e);
        }
        return channelPayInfos;
    }

    /**
     * 支付结果回调 , 内部调用
     *
     * @param code        支付状态,0是失败、1是成功、2是取消
     * @param orderId     订单号
     * @param productData 商品
     */
    @Override
    final public void purchased(int code, String orderId, final ProductData productData,
                                PayType payType) {
        // Every result reaches the game listener first. Then code 1 asks the server to sync that
        // order's status and 203 sends a pending-order event. Every other code, cancel 2 included,
        // sends an error event with the last channel error code.
        YLog.d(TAG, "purchased listener:" + listener);
        if (listener != null) {
            listener.purchased(code, orderId, productData, payType);
        }
        switch (code) {
            case 1:

                PaymentHelper.getInstance().syncOrderStatusForSdk(new String[]{orderId}, null);
                break;
            case 203:
                // 漏单

                trackMissOrder(code, productData, payType);
                break;
            default:
                trackError(code, productData, payType);
                break;
        }
    }

    /**
     * 商品查询回调, 内部调用
     *
     * @param code
     * @param products
     */
    @Override
    final public void queryProductInfo(int code, List<ProductData> products) {
        // Forwards product results; products must not be null, because its size is logged.
        YLog.d(TAG, "queryProductInfo code:" + code + " productsSize:" + products.size());
        if (listener != null) {
            listener.queryProductInfo(code, products);
        }
    }

    /**
     * 补单返回结果
     *
     * @param code
     * @param products
     */
    final private void queryMissOrder(int code, HashMap<String, ProductData> products) {
        // For code 1 with orders, each entry goes to the product list and the order list, its data
        // is kept in orderInfo for the later received event, and one server sync covers all order
        // ids. Any other code, or an empty map, gives the listener an empty list.
        List<ProductData> datas = new ArrayList<>();
        List<String> orders = new ArrayList<>();
        if (code == 1 && products != null) {
            if (!products.isEmpty()) {

                Set<Map.Entry<String, ProductData>> entries = products.entrySet();
                for (Map.Entry<String, ProductData> entry : entries) {
                    ProductData value = entry.getValue();
                    String key = entry.getKey();
                    datas.add(value);
                    orders.add(key);
                    //将补单数据存储到内存中，供事件跟踪使用
                    ChannelPayInfo channelPayInfo = new ChannelPayInfo();
                    channelPayInfo.setOrderId(value.getOrderId());
                    channelPayInfo.setProductId(value.getProductId());
                    channelPayInfo.setProductName(value.getProductName());
                    channelPayInfo.setProductPrice(value.getProductPrice());
                    channelPayInfo.setIsRepeated(value.isRepeated());
                    channelPayInfo.setCurrency(value.getCurrency());
                    channelPayInfo.setChannelFid(value.getChannelFid());
                    orderInfo.put(key, channelPayInfo);
                }
                String[] ord = new String[orders.size()];
                for (int i = 0; i < orders.size(); i++) {
                    ord[i] = orders.get(i);
                }
                PaymentHelper.getInstance().syncOrderStatusForSdk(ord, null);
            }
        }
        if (listener != null) {
            listener.queryMissOrder(code, datas);
        }
        // The replace-order event is sent once per product; with no products, as after any failure
        // code, no event is sent.
        trackReplaceOrder(code, datas);

    }

    @Override
    final public void queryMissOrder(int code, List<ProductData> products) {
        // The public form only forwards; it skips the sync and tracking done by the map version.
        if (listener != null) {
            listener.queryMissOrder(code, products);
        }
    }

    /**
     * 恢复购买接口回调
     *
     * @param code
     * @param products
     */
    @Override
    final public void restorePurchased(int code, List<ProductData> products) {
        // This and the callbacks below forward only when a listener is set; otherwise the result
        // is dropped.
        if (listener != null) {
            listener.restorePurchased(code, products);
        }
    }

    /**
     * 内购验证回调
     *
     * @param code
     * @param products
     */
    @Override
    public void inAppVerifyPurchased(int code, List<ProductData> products) {
        if (listener != null) {
            listener.inAppVerifyPurchased(code, products);
        }
    }

    /**
     * 订阅查询接口回调
     *
     * @param code
     * @param serverTime
     * @param subscriptions
     */
    @Override
    public void querySubscriptions(int code, long serverTime, List<ProductData> subscriptions) {
        if (listener != null) {
            listener.querySubscriptions(code, serverTime, subscriptions);
        }
    }

    /**
     * 发货接口回调
     *
     * @param code
     * @param message
     */
    @Override
    public void sendGoods(int code, String message) {
        if (listener != null) {
            listener.sendGoods(code, message);
        }
    }

    @Override
    public void sendGoodsFail(int code, String message) {
        if (listener != null) {
            listener.sendGoodsFail(code, message);
        }
    }

    /**
     * Takes the pay lock before posting the dialog, so the lock is set even before the UI thread
     * shows it.
     */
    private void showLoading(final Activity activity) {
        lock();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIUtils.showLoadingDialog(activity);
            }
        });
    }

    /**
     * Releases the lock first, then hides the dialog on the UI thread.
     */
    private void hideLoading(final Activity activity) {
        unlock();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIUtils.hideLoadingDialog(activity);
            }
        });
    }

    // 支付功能SENSOR埋点事件名
    private static final String SENSOR_ORDER_REQUEST = "order_Request"; //  请求
    /**
     * Event names sent to the tracker for each order stage.
     */
    private static final String SENSOR_ORDER_ITEM_RECEIVED = "order_Item_Received"; // 交易完成
    private static final String SENSOR_ORDER_ERROR = "order_Error"; //  付款失败
    private static final String SENSOR_ORDER_MISS_ORDER = "order_Pending"; //  漏单
    private static final String SENSOR_ORDER_REPLACE_ORDER = "replace_Order"; // 补单

    /**
     * Last channel error code as text. It is static, set by the channel pay callbacks, cleared in
     * pay and read by trackError.
     */
    private static String channelErrorCode = null; // 渠道支付返回的错误码
    /**
     * Maps order ids to request data for orders created or recovered in this session; entries
     * leave through trackOrderReceived.
     */
    private final HashMap<String, ChannelPayInfo> orderInfo = new HashMap<>();

    private void trackOrderCreate(String orderId, Yodo1OpsCallback.ResultCode resultCode, ChannelPayInfo channelPayInfo, String paymentChannelCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A result value of 1 is logged as success and any other as fail; the order goes into
            // orderInfo either way.
            if (resultCode.value() == 1) {
                jsonObject.put("result", "success");
            } else {
                jsonObject.put("result", "fail");
            }
            String paymentChannelVersion = ChannelAdapterFactory.getInstance().getChannelAdapter(paymentChannelCode).getSDKVersion();
            jsonObject.put("paymentChannelVersion", paymentChannelVersion + "");
            jsonObject.put("paymentChannelCode", paymentChannelCode + "");
            // Each value is concatenated with an empty string, so a null becomes the text null
            // instead of removing the key.
            jsonObject.put("itemCode", channelPayInfo.getProductId() + "");
            jsonObject.put("itemName", channelPayInfo.getProductName() + "");
            jsonObject.put("itemType", channelPayInfo.isRepeated() + "");
            jsonObject.put("itemPrice", channelPayInfo.getProductPrice() + "");
            jsonObject.put("orderId", channelPayInfo.getOrderId() + "");
            jsonObject.put("itemCurrency", channelPayInfo.getCurrency() + "");
            YLog.d(TAG, "track event : " + SENSOR_ORDER_REQUEST);
            orderInfo.put(orderId, channelPayInfo);
            Yodo1Sensor.track(SENSOR_ORDER_REQUEST, jsonObject);
        } catch (JSONException e) {
            YLog.d(TAG, "track order_Request error : " + e.getMessage());
        }

    }

    /**
     * Error event with the item code, name and order id when a product is known, the game code,
     * and the channel error code if one was recorded.
     */
    private void trackError(int yodo1ErrorCode, ProductData productData, PayType payType) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (productData != null) {
                jsonObject.put("itemCode", productData.getProductId() + "");
                jsonObject.put("itemName", productData.getProductName() + "");
                jsonObject.put("orderId", productData.getOrderId() + "");
            }
            jsonObject.put("yodo1ErrorCode", yodo1ErrorCode + "");
            if (channelErrorCode != null) {
                jsonObject.put("channelErrorCode", channelErrorCode + "");
            }

            YLog.d(TAG, "track event : " + SENSOR_ORDER_ERROR);
            Yodo1Sensor.track(SENSOR_ORDER_ERROR, jsonObject);
        } catch (JSONException e) {

            YLog.d(TAG, "track order error to sensor: " + e.getMessage());
        }
    }

    /**
     * Sends a received event for each given order found in orderInfo, walking the array from last
     * to first. Each sent order is removed, so a repeat call does not send it twice; unknown ids
     * are logged.
     */
    public void trackOrderReceived(String[] orders) {
        synchronized (orderInfo) {
            Set<String> ods = orderInfo.keySet();
            if (!ods.isEmpty() && orders != null) {
                for (int i = orders.length - 1; i >= 0; i--) {
                    if (ods.contains(orders[i])) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            if (orderInfo.get(orders[i]) != null) {
                                jsonObject.put("itemCode", orderInfo.get(orders[i]).getProductId() + "");
                                jsonObject.put("itemName", orderInfo.get(orders[i]).getProductName() + "");
                                jsonObject.put("orderId", orderInfo.get(orders[i]).getOrderId() + "");
                            }
                            YLog.d(TAG, "track event : " + SENSOR_ORDER_ITEM_RECEIVED);
                            Yodo1Sensor.track(SENSOR_ORDER_ITEM_RECEIVED, jsonObject);
                            orderInfo.remove(orders[i]);
                        } catch (JSONException e) {
                            YLog.d(TAG, "track order received to sensor:  " + e.getMessage());
                        }
                    } else {
                        YLog.d(TAG, "待收货 orderId 不存在 ：" + orders[i]);
                    }
                }
            } else {
                YLog.d(TAG, "order is null or empty");
            }
        }
    }

    /**
     * Pending-order event with the product's id, name and order id when a product is given.
     */
    private void trackMissOrder(int yodo1ErrorCode, ProductData productData, PayType payType) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (productData != null) {
                jsonObject.put("itemCode", productData.getProductId() + "");
                jsonObject.put("itemName", productData.getProductName() + "");
                jsonObject.put("orderId", productData.getOrderId() + "");
            }
            YLog.d(TAG, "track event : " + SENSOR_ORDER_MISS_ORDER);
            Yodo1Sensor.track(SENSOR_ORDER_MISS_ORDER, jsonObject);
        } catch (JSONException e) {
            YLog.d(TAG, "track miss order  to sensor: " + e.getMessage());
        }
    }

    /**
     * One JSON object is reused: each product overwrites itemCode, itemName and orderId and sends
     * one event, so two recovered orders give two events.
     */
    private void trackReplaceOrder(int code, List<ProductData> pData) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (code == 1) {
                jsonObject.put("result", "success");
            } else {
                jsonObject.put("result", "fail");
            }
            if (pData != null && pData.size() > 0) {
                for (int i = 0; i < pData.size(); i++) {
                    jsonObject.put("itemCode", pData.get(i).getProductId() + "");
                    jsonObject.put("itemName", pData.get(i).getProductName() + "");
                    jsonObject.put("orderId", pData.get(i).getOrderId() + "");
                    YLog.d(TAG, "track event : " + SENSOR_ORDER_REPLACE_ORDER);
                    Yodo1Sensor.track(SENSOR_ORDER_REPLACE_ORDER, jsonObject);
                }
            }
        } catch (JSONException e) {
            YLog.d(TAG, "track replace order  to sensor: " + e.getMessage());
        }

    }


}
