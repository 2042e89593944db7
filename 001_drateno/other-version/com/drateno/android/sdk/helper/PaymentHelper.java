/*
 * Drives in-app purchases through a pluggable channel pay adapter and tracks each order until it
 * is confirmed or recovered. startPay applies any discount to a catalogue product and checks that
 * a channel adapter and its permissions are present. payWithAdapter logs the user in if needed and
 * asks the server for an order id; payWithChannel then caches the order locally as a possible
 * missed order and hands it to the adapter, whose result is mapped to a code and passed to
 * purchased. purchased forwards that code to the game listener, then reports the order, clears it
 * or tracks it. requestMissOrders merges server-side missed orders, re-checks each locally cached
 * order with the server, then asks the channel, and reports the combined set. Lifecycle hooks are
 * fanned out to every registered adapter, and the singleton, pay lock, static product list and
 * pendingOrders map are shared across all of these paths.
 */
package com.drateno.android.sdk.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.drateno.android.sdk.YTrack;
import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.callback.Yodo1OpsCallback;
import com.drateno.android.sdk.callback.Yodo1PurchaseListener;
import com.drateno.android.sdk.constants.PayType;
import com.drateno.android.sdk.constants.ProductData;
import com.drateno.android.sdk.kit.YAppUtils;
import com.drateno.android.sdk.kit.YDeviceUtils;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YPermissionUtils;
import com.drateno.android.sdk.kit.YSdkUtils;
import com.drateno.android.sdk.kit.YSharedPreferences;
import com.drateno.android.sdk.kit.YToastUtils;
import com.drateno.android.sdk.net.HttpYodo1Listener;
import com.drateno.android.sdk.open.Yodo1Analytics;
import com.drateno.android.sdk.open.Yodo1GameUtils;
import com.drateno.android.sdk.open.Yodo1UserCenter;
import com.drateno.android.sdk.ops.payment.MissingOrdersListener;
import com.drateno.android.sdk.ops.payment.MissingOrdersResult;
import com.drateno.android.sdk.ops.payment.OrderStatusReport;
import com.drateno.android.sdk.ops.payment.PayOrderInfo;
import com.drateno.android.sdk.ops.payment.PaymentRequest;
import com.drateno.android.sdk.view.UIUtils;
import com.drateno.sdk.adapter.ChannelAdapterBase;
import com.drateno.sdk.adapter.ChannelAdapterFactory;
import com.drateno.sdk.adapter.Yodo1OpsUser;
import com.drateno.sdk.adapter.callback.ChannelSDKPayCallback;
import com.drateno.sdk.adapter.callback.ChannelSDKRequestProductCallback;
import com.drateno.sdk.adapter.callback.Yodo1ResultCallback;
import com.drateno.sdk.adapter.entity.ChannelPayInfo;
import com.drateno.sdk.adapter.entity.User;
import com.drateno.sdk.adapter.function.PayAdapterBase;

import java.math.BigDecimal;
import java.math.RoundingMode;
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
 * Wrapper 层的 PaymentHelper，负责与渠道支付工厂配合
 */

public class PaymentHelper implements Yodo1PurchaseListener {
	private static final String TAG = "[Yodo1PayHelper]";

	/** 单例 */
	public static PaymentHelper instance;
	/** 购买标记 */
	private boolean payLocked = false;
	/** 购买锁开始时间 **/
	long payStartTime = 0;
	/** 监听器 */
	private Yodo1PurchaseListener listener;

	/** 商品列表 */
	private static List<ProductData> products = new ArrayList<ProductData>();
	/** 是否初始化标识 */
	private boolean initialized = false;

	/**
	 * Message from the last failed channel payment. It is cleared at each startPay, set by
	 * ChannelPayCallback on every non-success result, and attached to order_Error events by
	 * trackOrderError.
	 */
	static String channelErrorCode = null;

	/** 已下单、待收货的订单 */
	private final HashMap<String, ChannelPayInfo> pendingOrders = new HashMap<String, ChannelPayInfo>();

	public static PaymentHelper getInstance() {
		if (null == instance) {
			instance = new PaymentHelper();
		}
		return instance;
	}

	private PaymentHelper() {

	}

	/**
	 * Takes the pay lock once; a call while already locked does nothing and starts no second
	 * timer.
	 */
	private void lockPay() {
		if (payLocked) {
			return;
		} else {
			payLocked = true;
			// A fresh Timer per lock releases the flag after 60000 ms even if no channel result
			// ever arrives. hideLoading does not cancel this timer, so it still fires later.
			Timer lockTimer = new Timer();
			lockTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					YLog.i(TAG, "payLock,unlock.");
					payLocked = false;
				}
			}, 60 * 1000);
			YLog.i(TAG, "payLock,start.");
		}
	}

	/**
	 * 调用具体渠道支付系统发起支付，未登录时先登录
	 * 
	 * @param activity
	 *            应用Activity
	 * @param channelCode
	 *            渠道码
	 * @param payAdapter
	 *            渠道支付类
	 * @param productData
	 *            待购买商品信息
	 */
	private void payWithAdapter(final Activity activity, final String channelCode, final PayAdapterBase payAdapter,
			final ProductData productData) {
		// The casts to ChannelPayInfo here and throughout the class assume every ProductData
		// passed in is also a ChannelPayInfo.
		YLog.i(TAG, "pay call.channelCode:" + channelCode + " payAdapter:" + payAdapter);
		// Without a logged-in user the method logs in with the product's extra data and, on
		// success, calls itself again, so the login check runs once more before ordering. A failed
		// login reports code 205 with the product.
		if (!Yodo1UserCenter.isLogin()) {
			YLog.i(TAG, "need login");
			Yodo1AccountHelper.getInstance().login(activity, ((ChannelPayInfo) productData).getExtra(),
					new Yodo1ResultCallback() {

						@Override
						public void onResult(ResultCode resultCode, String msg) {
							YLog.i(TAG, "callLoginFunction resultCode:" + resultCode + " msg:" + msg);
							if (resultCode == ResultCode.Success) {
								payWithAdapter(activity, channelCode, payAdapter, productData);
							} else {
								purchased(205, productData, "login fail before pay");
							}
						}

					});
			return;
		}
		YLog.i(TAG, "createOrder in preparing.");
		// showLoading also takes the pay lock, so a second startPay is rejected from this point
		// until the result path calls hideLoading.
		showLoading(activity);
		payStartTime = 0;
		// Order placement is asynchronous; OrderIdCallback continues the flow by starting the
		// channel payment once an order id arrives.
		placeOrder(productData, new OrderIdCallback(activity, productData, payAdapter, channelCode));
	}

	/**
	 * Like every lifecycle hook below, it walks all adapters held by the channel adapter factory
	 * in map iteration order, skips null entries, and calls the matching hook on each adapter's
	 * basic adapter.
	 */
	public void onSplashCreate(Activity activity) {
		for (Map.Entry<String, ChannelAdapterBase> map : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
				.entrySet()) {
			if (null != map.getValue()) {
				map.getValue().getBasicAdapter().onSplashCreate(activity);
			}
		}
	}

	public void onSplashStart(Activity activity) {
		for (Map.Entry<String, ChannelAdapterBase> map : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
				.entrySet()) {
			if (null != map.getValue()) {
				map.getValue().getBasicAdapter().onSplashStart(activity);
			}
		}
	}

	public void onSplashResume(Activity activity) {
		for (Map.Entry<String, ChannelAdapterBase> map : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
				.entrySet()) {
			if (null != map.getValue()) {
				map.getValue().getBasicAdapter().onSplashResume(activity);
			}
		}
	}

	public void onSplashPause(Activity activity) {
		for (Map.Entry<String, ChannelAdapterBase> map : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
				.entrySet()) {
			if (null != map.getValue()) {
				map.getValue().getBasicAdapter().onSplashPause(activity);
			}
		}
	}

	public void onSplashStop(Activity activity) {
		for (Map.Entry<String, ChannelAdapterBase> map : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
				.entrySet()) {
			if (null != map.getValue()) {
				map.getValue().getBasicAdapter().onSplashStop(activity);
			}
		}
	}

	public void onSplashDestroy(Activity activity) {
		for (Map.Entry<String, ChannelAdapterBase> map : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
				.entrySet()) {
			if (null != map.getValue()) {
				map.getValue().getBasicAdapter().onSplashDestroy(activity);
			}
		}
	}

	public void onSplashNewIntent(Activity activity, Intent intent) {
		for (Map.Entry<String, ChannelAdapterBase> map : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
				.entrySet()) {
			if (null != map.getValue()) {
				map.getValue().getBasicAdapter().onSplashNewIntent(activity, intent);
			}
		}
	}

	public void onSplashRestart(Activity activity) {
		for (Map.Entry<String, ChannelAdapterBase> map : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
				.entrySet()) {
			if (null != map.getValue()) {
				map.getValue().getBasicAdapter().onSplashRestart(activity);
			}
		}
	}

	/**
	 * Results are forwarded to every adapter regardless of requestCode, so each adapter has to
	 * ignore request codes it did not start.
	 */
	public void onSplashActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		for (Map.Entry<String, ChannelAdapterBase> map : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
				.entrySet()) {
			if (null != map.getValue()) {
				map.getValue().getBasicAdapter().onSplashActivityResult(activity, requestCode, resultCode, data);
			}
		}
	}

	public void onApplicationAttach(Application application, Context base) {
		for (Map.Entry<String, ChannelAdapterBase> map : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
				.entrySet()) {
			if (null != map.getValue()) {
				map.getValue().getBasicAdapter().onApplicationAttach(application, base);
			}
		}
	}

	public void onApplicationCreate(Application application) {
		for (Map.Entry<String, ChannelAdapterBase> map : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
				.entrySet()) {
			if (null != map.getValue()) {
				map.getValue().getBasicAdapter().onApplicationCreate(application);
			}
		}
	}

	public void onApplicationLowMemory(Application application) {
		for (Map.Entry<String, ChannelAdapterBase> map : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
				.entrySet()) {
			if (null != map.getValue()) {
				map.getValue().getBasicAdapter().onApplicationLowMemory(application);
			}
		}
	}

	public void onApplicationTrimMemory(Application application, int level) {
		for (Map.Entry<String, ChannelAdapterBase> map : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
				.entrySet()) {
			if (null != map.getValue()) {
				map.getValue().getBasicAdapter().onApplicationTrimMemory(application, level);
			}
		}
	}

	public void onApplicationConfigurationChanged(Application application, Configuration newConfig) {
		for (Map.Entry<String, ChannelAdapterBase> map : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
				.entrySet()) {
			if (null != map.getValue()) {
				map.getValue().getBasicAdapter().onApplicationConfigurationChanged(application, newConfig);
			}
		}
	}

	/**
	 * Besides forwarding the create hook, it logs each channel's SDK version, or a notice when the
	 * adapter reports an empty one.
	 */
	public void onActivityCreate(Activity act) {
		for (Map.Entry<String, ChannelAdapterBase> map : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
				.entrySet()) {
			if (null != map.getValue()) {
				map.getValue().getBasicAdapter().onActivityCreate(act);
				String channel = map.getValue().getChannelCode();
				String version = map.getValue().getSDKVersion();
				if (TextUtils.isEmpty(version)) {
					YLog.i(TAG, "渠道SDK[" + channel + "]暂未设置版本号");
				} else {
					YLog.i(TAG, "渠道SDK[" + channel + "]版本号为: " + version);
				}
			}
		}
	}

	public void onActivityStart(Activity activity) {
		for (Map.Entry<String, ChannelAdapterBase> map : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
				.entrySet()) {
			if (null != map.getValue()) {
				map.getValue().getBasicAdapter().onActivityStart(activity);
			}
		}
	}

	public void onActivityResume(Activity activity) {
		for (Map.Entry<String, ChannelAdapterBase> map : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
				.entrySet()) {
			if (null != map.getValue()) {
				map.getValue().getBasicAdapter().onActivityResume(activity);
			}
		}
	}

	public void onActivityPause(Activity activity) {
		for (Map.Entry<String, ChannelAdapterBase> map : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
				.entrySet()) {
			if (null != map.getValue()) {
				map.getValue().getBasicAdapter().onActivityPause(activity);
			}
		}
	}

	public void onActivityStop(Activity activity) {
		for (Map.Entry<String, ChannelAdapterBase> map : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
				.entrySet()) {
			if (null != map.getValue()) {
				map.getValue().getBasicAdapter().onActivityStop(activity);
			}
		}
	}

	public void onActivityNewIntent(Activity activity, Intent intent) {
		for (Map.Entry<String, ChannelAdapterBase> map : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
				.entrySet()) {
			if (null != map.getValue()) {
				map.getValue().getBasicAdapter().onActivityNewIntent(activity, intent);
			}
		}
	}

	public void onActivityDestroy(Activity activity) {
		for (Map.Entry<String, ChannelAdapterBase> map : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
				.entrySet()) {
			if (null != map.getValue()) {
				map.getValue().getBasicAdapter().onActivityDestroy(activity);
			}
		}
	}

	public void onActivityRestart(Activity activity) {
		for (Map.Entry<String, ChannelAdapterBase> map : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
				.entrySet()) {
			if (null != map.getValue()) {
				map.getValue().getBasicAdapter().onActivityRestart(activity);
			}
		}
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		for (Map.Entry<String, ChannelAdapterBase> map : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
				.entrySet()) {
			if (null != map.getValue()) {
				map.getValue().getBasicAdapter().onActivityResult(activity, requestCode, resultCode, data);
			}
		}
	}

	public void onActivityBackPressed(Activity activity) {
		for (Map.Entry<String, ChannelAdapterBase> map : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
				.entrySet()) {
			if (null != map.getValue()) {
				map.getValue().getBasicAdapter().onActivityBackPressed(activity);
			}
		}
	}

	/**
	 * Permission results go to every adapter, mirroring onActivityResult; YPermissionUtils in
	 * startPayByType decides whether a pay may proceed.
	 */
	public void onActivityRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults) {
		for (Map.Entry<String, ChannelAdapterBase> map : ChannelAdapterFactory.getInstance().getAllChannelAdapter()
				.entrySet()) {
			if (null != map.getValue()) {
				map.getValue().getBasicAdapter().onActivityRequestPermissionsResult(activity, requestCode, permissions,
						grantResults);
			}
		}
	}

	/**
	 * 初始化Payhelper，解析yodo1_payinfo.xml，一定要确保有值
	 * 
	 * @param listener
	 *            购买监听器
	 */
	public void init(Yodo1PurchaseListener listener) {
		// The listener is replaced on every call, even after a successful init, so the last
		// registered listener receives all later callbacks.
		YLog.i(TAG, "init,listener:" + listener);
		this.listener = listener;

		// 尝试Yodo1ProductFactory进行初始化解析商品xml
		try {
			// Catalogue parsing runs only until it succeeds once. If it throws, initialized stays
			// false and the next init call retries the parse.
			if (!initialized) {
				Yodo1ProductFactory.getInstance().init(Yodo1Builder.getInstance().getApplication());
			}
			initialized = true;
		}
		// 商品xml解析失败，只输出错误日志
		catch (Exception e) {
			// A parse failure is only logged; the listener gets no callback, and later pay calls
			// report code 205 because initialized is still false.
			YLog.e("Yodo1Payment错误,解析商品列表失败. 请确认assets是否存在yodo1_payinfo.xml, 并确保格式正确");
		}
	}

	/**
	 * 发起支付。
	 * 
	 * @param activity
	 *            应用Activity，必须非空
	 * @param goodsCode
	 *            待购买商品的Id，在Yodo1ProductFactory中存在，必须非空
	 * @param discount
	 *            折扣，为0时不打折
	 * @param extraParam
	 *            待购买商品的额外信息，用于通知游戏服务器发货，可以为空字符串/空数组/空Json
	 */
	public void startPay(final Activity activity, final String goodsCode, final double discount,
			final String extraParam) {
		YLog.i(TAG,
				"startPay call.productId:" + goodsCode + " ext:" + extraParam + " discount:" + discount + " isLock:"+ payLocked);
		// A locked pay returns silently, with no purchased callback for this attempt.
		if (payLocked) {
			return;
		}
		channelErrorCode = null;
		if (!initialized) {
			YLog.e(TAG, "startPay have no init.");
			purchased(205, null, "Payment has not been init success.");
			return;
		}
		try {
			if (activity == null) {
				purchased(0, null, "suitSDK activity null.check integration list.");
				return;
			}

			// An unknown goodsCode is reported as code 0 with a null product, before any order
			// exists, so reportGoodsNotify will skip the server report.
			ProductData productData = Yodo1ProductFactory.getInstance().getProductData(goodsCode);
			if (productData == null) {
				purchased(0, null, "iap may not exist.");
				return;
			}
			// 渠道打折，在商品价格基础上乘以折扣
			if (discount != 0) {
				double price = productData.getProductPrice();
				BigDecimal numVal = new BigDecimal("" + price * discount);
				numVal = numVal.setScale(2, RoundingMode.HALF_UP);
				productData.setProductPrice(numVal.doubleValue());
				YLog.i(TAG, "startPay price:" + price + " discounted:" + numVal.doubleValue());
			}
			// The discount is recorded even when it is 0, so the product always carries the value
			// passed to this call.
			productData.setDiscount(discount);
			productData.setExtra(extraParam);
			// PayType.channel resolves to the builder's configured channel code in
			// getPayChannelCode.
			startPayByType(activity, PayType.channel, productData);
		} catch (Exception e) {
			YLog.e(TAG, e);
			purchased(0, null, e.getMessage());
		}
		// The package check runs after the try block, including after a caught exception, but not
		// after the early returns inside the try.
		CoreHelper.getInstance().verifyPackage(activity);
	}

	/**
	 * 发起支付，未登录时先登录
	 * 
	 * @param activity
	 *            应用Activity，必须非空
	 * @param payType
	 *            支付类型，由于Pay.PayType类， 必须非空
	 * @param productData
	 *            本次购买的商品信息，由于ProductData类, 必须非空
	 */
	public void startPayByType(final Activity activity, final PayType payType, final ProductData productData) {
		YLog.i(TAG, "startPay call.payType:" + payType + " extraParam:" + payType + " productData:" + productData);
		// 判断Payhelper是否初始化
		if (!initialized) {
			YLog.e(TAG, "startPay have no init.");
			purchased(205, productData, "Payment has not been init success.");
			return;
		}

		ChannelAdapterBase channelAdapter = null;
		final String channelCode = getPayChannelCode(payType);
		if (!TextUtils.isEmpty(channelCode)) {
			channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelCode);
		}

		// With no adapter for the channel code, a toast is posted on the UI thread and code 207 is
		// reported. The activity must be non-null here for runOnUiThread.
		if (null == channelAdapter) {
			YLog.e(TAG, "channel lib not exist");
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					YToastUtils.showToast(activity, "不支持当前运营商支付");
				}
			});
			purchased(207, productData, "channel lib not exist");
			return;
		}

		// 其他渠道，需要先检测权限
		final PayAdapterBase payAdapter = channelAdapter.getPayAdapter();
		/** 权限检测 **/
		String[] permissions = payAdapter.getPayPermissions();
		// Whatever permissions the adapter declares must already be granted; otherwise code 209 is
		// reported and no order is placed.
		if (!YPermissionUtils.requestedPermissions(activity, permissions)) {
			purchased(209, productData, "channel lib need permission");
			return;
		}

		// The "Drateno" channel pays directly. It skips login, order placement, the local miss-order
		// cache, the loading view and the pay lock, and gets no result callback.
		if ("Drateno".equals(channelCode)) {
			payAdapter.pay(activity, productData, null, null, Yodo1UserCenter.getUser(), null);
			return;
		}

		// 购买步骤 发起订单
		retryCount = 0;
		payWithAdapter(activity, channelCode, payAdapter, productData);
	}

	/**
	 * 获取渠道code
	 * 
	 * @param payType
	 *            支付发起渠道
	 * @return 渠道code
	 */
	public String getPayChannelCode(PayType payType) {
		YLog.i(TAG, "getPayChannelCode payType:" + payType);
		// For any pay type other than channel, the enum's name is used directly as the channel
		// code looked up in the adapter factory.
		return payType == PayType.channel ? Yodo1Builder.getInstance().getChannelCode() : payType.getName();
	}

	/**
	 * 获取用户唯一标识，依次取playerId、opsUid、设备Id
	 * 
	 * @return 用户标识
	 */
	public String getUserId(Activity activity) {
		// Preference order is the player id, then the ops uid, then the device id. For example, an
		// empty player id with ops uid "u1" returns "u1", while both empty fall back to the device
		// id. The assignment inside each condition already holds the value that the branch assigns
		// again.
		String uid = "";
		if (!TextUtils.isEmpty(uid = Yodo1UserCenter.getUser().getPlayerId())) {
			uid = Yodo1UserCenter.getUser().getPlayerId();
		} else if (!TextUtils.isEmpty(uid = Yodo1UserCenter.getUser().getOpsUid())) {
			uid = Yodo1UserCenter.getUser().getOpsUid();
		} else {
			uid = Yodo1GameUtils.getDeviceId(activity);
		}
		YLog.i(TAG, "getUserId call .uid:" + uid);
		return uid;
	}

	/**
	 * Shared gate with requestProductInfo2: 8080 blocks new product requests, while 80 (set when
	 * the channel answers) and 0 (set by startPayByType) allow them.
	 */
	int retryCount;

	/**
	 * 向运营服务器提交完整的订单信息
	 */
	final void placeOrderByOps(Activity activity, PayAdapterBase payAdapter, String channelCode,
			ProductData productData, String extraInfo, Yodo1OpsCallback callback) {
		// Builds the full order record from the product, the current user, the app, the SDK and
		// the adapter, then posts it with the ops-layer PaymentHelper. The channel adapter for
		// channelCode is dereferenced for its SDK version, so that adapter must exist.
		YLog.i(TAG, "placeOrderByOps call ...");
		PayOrderInfo orderInfo = new PayOrderInfo();
		orderInfo.setOrderId(((ChannelPayInfo) productData).getOrderId());
		orderInfo.setProductId(((ChannelPayInfo) productData).getProductId());
		orderInfo.setProductPrice(String.valueOf(((ChannelPayInfo) productData).getProductPrice()));
		orderInfo.setExtra(((ChannelPayInfo) productData).getExtra());
		orderInfo.setProductName(((ChannelPayInfo) productData).getProductName());
		orderInfo.setCurrency(((ChannelPayInfo) productData).getCurrency());
		orderInfo.setIsRepeated(((ChannelPayInfo) productData).isRepeated());
		orderInfo.setProductDesc(((ChannelPayInfo) productData).getProductDesc());
		orderInfo.setChannelFid(((ChannelPayInfo) productData).getChannelFid() + "");
		orderInfo.setUid(getUserId(activity));
		orderInfo.setOpsUid(Yodo1UserCenter.getUser().getOpsUid());
		orderInfo.setYid(Yodo1OpsUser.getInstance().getYid());
		orderInfo.setPlayerId(Yodo1OpsUser.getInstance().getUser().getPlayerId());
		orderInfo.setGameAppkey(Yodo1Builder.getInstance().getGameAppkey());
		orderInfo.setRegionCode(Yodo1Builder.getInstance().getRegionCode());
		orderInfo.setChannelCode(channelCode);
		orderInfo.setPublishCode(YSdkUtils.getPublishCode(activity));
		orderInfo.setDeviceId(Yodo1GameUtils.getDeviceId(activity));
		orderInfo.setNickName(Yodo1UserCenter.getUser().getNickName());
		orderInfo.setGameVersion(Yodo1GameUtils.getVersionName());
		orderInfo.setAppName(YAppUtils.getAppName(activity));
		orderInfo.setExtraInfo(extraInfo);
		orderInfo.setFlag("1");
		orderInfo.setPackageName(YAppUtils.getPackageName(activity));
		orderInfo.setSdkType(YSdkUtils.getSdkType(activity));
		orderInfo.setSdkVersion(YSdkUtils.getSdkVersion(activity));
		orderInfo.setChannelSdkVersion(
				ChannelAdapterFactory.getInstance().getChannelAdapter(channelCode).getSDKVersion() + "");
		// sdkMode and channelVersion are set only when the adapter returns non-empty values,
		// leaving the order's defaults otherwise.
		if (payAdapter != null) {
			String sdkMode = payAdapter.getSdkMode(activity);
			if (!TextUtils.isEmpty(sdkMode)) {
				orderInfo.setSdkMode(sdkMode);
			}
			String channelVersion = payAdapter.getChannelVersion(activity);
			if (!TextUtils.isEmpty(channelVersion)) {
				orderInfo.setChannelVersion(channelVersion);
			}
		}
		JSONObject deviceInfo = YDeviceUtils.getDeviceInfo(activity);
		try {
			// 补充设备信息中没有的设备标识
			for (Map.Entry entry : Yodo1Analytics.getDeviceIdentifiers(false).entrySet()) {
				if (!deviceInfo.has((String) entry.getKey())) {
					deviceInfo.put((String) entry.getKey(), entry.getValue());
				}
			}
		} catch (Exception e) {
			YLog.i(TAG, e);
		}
		orderInfo.setDeviceInfo(deviceInfo);
		com.drateno.android.sdk.ops.payment.PaymentHelper.getInstance().postPayOrder(orderInfo, callback);
	}

	/** 异步返回订单号 **/
	private void placeOrder(ProductData productData, Yodo1OpsCallback callback) {
		// Sends only the minimal request needed for an order id. The channel code comes from the
		// builder whatever payType was resolved, and the uid comes from the builder's current
		// activity through getUserId.
		PaymentRequest mPaymentRequest = new PaymentRequest();
		mPaymentRequest.setGameAppkey(Yodo1Builder.getInstance().getGameAppkey());
		mPaymentRequest.setChannelCode(Yodo1Builder.getInstance().getChannelCode());
		mPaymentRequest.setProductId(((ChannelPayInfo) productData).getProductId());
		mPaymentRequest.setProductName(((ChannelPayInfo) productData).getProductName());
		mPaymentRequest.setUid(getUserId(Yodo1Builder.getInstance().getActivity()));
		mPaymentRequest.setYid(Yodo1AccountHelper.getInstance().getOpsUser().getYid());
		com.drateno.android.sdk.ops.payment.PaymentHelper.getInstance().postOrderInfo(mPaymentRequest, callback);

	}

	/**
	 * 根据商品列表是否为空回调商品信息查询结果
	 * 
	 * @param productsList
	 *            商品列表
	 */
	private void notifyProductInfo(List<ProductData> productsList) {
		// A non-empty list is reported as status 1 and an empty one as status 0. The list object
		// itself is passed on, which can be the static products cache.
		if (productsList.size() > 0) {
			queryProductInfo(1, productsList);
		} else {
			queryProductInfo(0, productsList);
		}

	}

	/**
	 * Checks cached orders one at a time: each server reply starts the check for the next index,
	 * so requests never overlap. An index past the end, including index 0 of an empty list, throws
	 * inside the try and runs result at once.
	 */
	private void queryMissOrderStep(final Activity activity, final HashMap<String, ProductData> productDatas,
			final List<ProductData> localMissProductize, final int index, final Runnable result) {
		YLog.i(TAG, "queryMissORder_interator QueryOrders localMissProductize:" + localMissProductize.size()
				+ "  index:" + index);
		ChannelPayInfo info;
		try {
			info = (ChannelPayInfo) localMissProductize.get(index);
		} catch (Exception e) {
			result.run();
			return;
		}

		final ChannelPayInfo missOrder = info;
		com.drateno.android.sdk.ops.payment.PaymentHelper.getInstance().postQueryOrder(missOrder.getOrderId(),
				missOrder.getExtra(), new HttpYodo1Listener() {

					@Override
					public void onSuccess(int code, String msg, JSONObject data) {
						// Statuses 1 and 3 through 9 move the order into productDatas and drop it
						// from the cache. Any other status leaves the cached entry for a later
						// query.
						switch (data.optInt("status", 0)) {
						case 1:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
							// The catalogue product object receives the cached order id and is
							// keyed by it; an order whose product is no longer in the catalogue is
							// skipped and stays cached.
							ProductData productData = Yodo1ProductFactory.getInstance()
									.getProductData(missOrder.getProductId());
							if (null != productData) {
								productData.setOrderId(missOrder.getOrderId());
								productDatas.put(productData.getOrderId(), productData);
								removeMissOrder(activity, productData.getOrderId());
							}
							break;
						default:
							break;
						}
						// Only the last index runs result, once. For a list of 3, replies to
						// indices 0 and 1 recurse, and the reply to index 2 finishes the walk.
						if (localMissProductize.size() - 1 == index) {
							result.run();
						} else if (index < localMissProductize.size() - 1) {
							queryMissOrderStep(activity, productDatas, localMissProductize, index + 1, result);
						}
					}

					@Override
					public void onFailure(int code, String msg) {
						// A failure with code 10 also drops the cached order, while other failures
						// keep it; either way the walk continues.
						if (code == 10) {
							removeMissOrder(activity, missOrder.getOrderId());
						}
						if (localMissProductize.size() - 1 == index) {
							result.run();
						} else if (index < localMissProductize.size() - 1) {
							queryMissOrderStep(activity, productDatas, localMissProductize, index + 1, result);
						}
					}
				});
	}

	/**
	 * 通过渠道查询漏单，渠道未处理时直接返回已收集的订单
	 * 
	 * @param activity
	 * @param productDatas
	 */
	private void queryMissOrderByChannel(final Activity activity, final HashMap<String, ProductData> productDatas) {
		// The adapter's queryMissOrder return value tells whether it will answer through the
		// callback. When no adapter exists or it declines, the collected orders are reported
		// directly with status 1.
		YLog.i(TAG, "queryMissORderByChannel call.productDatas:" + productDatas);
		boolean handled = false;
		final ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance()
				.getChannelAdapter(Yodo1Builder.getInstance().getChannelCode());
		YLog.i(TAG, "channelAdapter:" + channelAdapter);
		if (channelAdapter != null) {
			handled = channelAdapter.getPayAdapter().queryMissOrder(activity, new ChannelSDKRequestProductCallback() {

				@Override
				public void onResult(int i, List<ChannelPayInfo> channelPayInfos) {
					int size = (channelPayInfos == null ? 0 : channelPayInfos.size());
					YLog.e(TAG, "queryMissOrder channel返回,status:" + i + " size:" + size);
					if (size > 0) {
						for (ChannelPayInfo info : channelPayInfos) {
							YLog.e(TAG, "OrderId:" + info.getOrderId() + " productId:" + info.getProductId()
									+ " fid:" + info.getChannelFid());
						}
					}
					if (i == 1) {
						// 通过渠道查询到的漏单
						if (null != channelPayInfos && channelPayInfos.size() > 0) {
							for (int j = 0; j < channelPayInfos.size(); j++) {
								ChannelPayInfo info = channelPayInfos.get(j);
								if (info != null) {
									// 本地缓存中寻找主ID
									if (TextUtils.isEmpty(info.getOrderId())) {
										List<ProductData> localMissProductize = loadMissOrders(activity);
										for (ProductData data : localMissProductize) {
											if (TextUtils.equals(info.getProductId(), data.getProductId())) {
												info.setOrderId(data.getOrderId());
												break;
											}
										}
									}

									// 添加到productDatas
									productDatas.put(info.getOrderId(), new ProductData(info));
									removeMissOrder(activity, info.getOrderId());
								}
							}
							YLog.e(TAG, "queryMissOrder channel productsList.size:" + productDatas.size());
							finishMissOrderQuery(1, productDatas);
						} else {
							YLog.e(TAG, "queryMissOrder channel 查询漏单，没有数据");
							finishMissOrderQuery((productDatas.size() == 0 ? i : 1), productDatas);
						}
					} else {
						YLog.e(TAG, "queryMissOrder channel 查询漏单返回失败");
						// When the channel fails, its status is reported only if nothing was
						// collected; otherwise 1 is used so server-found orders are still
						// delivered. For example, channel status 0 with 2 collected orders reports
						// 1 with both.
						finishMissOrderQuery((productDatas.size() == 0 ? i : 1), productDatas);
					}
				}
			});
		}
		if (!handled) {
			int size = (null == productDatas ? 0 : productDatas.size());
			YLog.i(TAG, "queryMissOrder 本地返回.productDatas:" + productDatas + " size:" + size);
			if (size > 0) {
				Set<String> keyset = productDatas.keySet();
				for (String key : keyset) {
					ProductData productData = productDatas.get(key);
					YLog.e(TAG, "queryMissOrder ProductData:" + productData);
				}
			}
			// The unhandled path always reports status 1, even when productDatas is empty.
			finishMissOrderQuery(1, productDatas);
		}
	}

	/** 远程会有丢单 存入本地 列表 可以根据差集，刷新本地数据 **/
	private void reconcileMissOrders(final Activity activity, final HashMap<String, ProductData> productDatas,
			MissingOrdersResult result) {
		// The cache is read once before the loop, so entries removed during the loop are still
		// compared; a repeated removal does nothing because removeMissOrder writes only when
		// something matched.
		List<ProductData> localMissProductize = loadMissOrders(activity);
		YLog.i(TAG, "queryMissOrder_addAndRemove queryMissOrderV2 JSONArrayLength ： "
				+ localMissProductize.size());

		// An empty or missing server result leaves both productDatas and the cache untouched.
		if (result == null || result.getOrders() == null || result.getOrders().isEmpty()) {
			return;
		}

		for (MissingOrdersResult.MissingOrder order : result.getOrders()) {
			String orderId = order.getOrderId();
			String productId = order.getProductId();

			// Only products still in the catalogue are added, each keyed by the server order id
			// with that id set on the product.
			ProductData productData = Yodo1ProductFactory.getInstance().getProductData(productId);
			if (null != productData) {
				productData.setOrderId(orderId);
				productDatas.put(orderId, productData);
			}

			if (!localMissProductize.isEmpty()) {
				for (ProductData data : localMissProductize) {
					// Cached entries with isRepeated 1 are cleared by matching order id, and all
					// others by matching product id, so one server order can clear several cached
					// entries of the same product.
					if (data.isRepeated() == 1 && TextUtils.equals(orderId, data.getOrderId())) {
						removeMissOrder(activity, orderId);
					}
					if (data.isRepeated() != 1 && TextUtils.equals(productId, data.getProductId())) {
						removeMissOrder(activity, data.getOrderId());
					}

				}
			}
		}
	}

	/** 将订单记录缓存到本地 **/
	private void saveMissOrder(Context context, ProductData productData) {
		// Orders without an order id are never cached.
		if (null == productData || TextUtils.isEmpty(((ChannelPayInfo) productData).getOrderId())) {
			return;
		}

		String missOrder = YSharedPreferences.getString(context, "MissOrderProductData");
		boolean exist = false;
		List<ProductData> datas = loadMissOrders(context);
		// Duplicate rule: entries with isRepeated 1 count as duplicates only by order id, others
		// by product id. So for the others, a second order of the same product is not cached while
		// an earlier one remains.
		for (ProductData data : datas) {
			if (data.isRepeated() == 1 && TextUtils.equals(data.getOrderId(), productData.getOrderId())) {
				exist = true;
				break;
			}
			if (data.isRepeated() != 1 && TextUtils.equals(data.getProductId(), productData.getProductId())) {
				exist = true;
				break;
			}
		}

		try {
			// The new entry is appended to the raw stored array rather than to the parsed list, so
			// stored entries that loadMissOrders could not read are kept.
			JSONArray jsonArray = TextUtils.isEmpty(missOrder) ? new JSONArray() : new JSONArray(missOrder);
			if (!exist) {
				// 未存在则存储缓存
				jsonArray.put(productData.getJson());
				YLog.i(TAG, "已经将订单信息存储至本地 " + jsonArray);
				YSharedPreferences.put(context, "MissOrderProductData", jsonArray.toString());
			} else {
				YLog.i(TAG, "消耗品orderId已经存在,非消耗品productId已经存在。");
			}
		} catch (Exception e) {
			YLog.i(TAG, e);
		}

	}

	/**
	 * 移除已经到账的，或者非法的orderId数据
	 * 
	 * @param context
	 * @param orderId
	 */
	private void removeMissOrder(Context context, String orderId) {
		// Nothing is removed while the builder has no current activity, even though a context was
		// passed in.
		if (Yodo1Builder.getInstance().getActivity() == null) {
			YLog.e(TAG, "应用已退出");
			return;
		}
		if (TextUtils.isEmpty(orderId)) {
			YLog.e(TAG, "removeOrderId is null.");
			return;
		}
		String missOrders = YSharedPreferences.getString(context, "MissOrderProductData");
		YLog.i(TAG, "removeProductDataToLocal 获取本地缓存的订单信息 " + missOrders);
		if (TextUtils.isEmpty(missOrders)) {
			YLog.i(TAG, "本地没有缓存的漏单信息");
			return;
		}

		try {
			JSONArray adjustMissOderJSON = new JSONArray();
			JSONArray missOrderArray = new JSONArray(missOrders);
			// Every stored entry whose "orderId" equals the given id is dropped; storage is
			// rewritten only when at least one entry matched.
			for (int i = 0; i < missOrderArray.length(); i++) {
				JSONObject productJSONData = missOrderArray.getJSONObject(i);
				if (!TextUtils.equals(orderId, productJSONData.optString("orderId"))) {
					adjustMissOderJSON.put(productJSONData);
				}
			}
			if (missOrderArray.length() == adjustMissOderJSON.length()) {
				YLog.i(TAG, "没有需要移除的订单，漏单长度:" + missOrderArray.length());
				return;
			}
			YLog.i(TAG, "移除订单后漏单长度:" + adjustMissOderJSON.length());
			YSharedPreferences.put(context, "MissOrderProductData", adjustMissOderJSON.toString());
		} catch (Exception e) {
			YLog.i(TAG, "removeProductDataToLocal", e);
		}
	}

	/**
	 * Rebuilds cached orders as catalogue product objects carrying the stored order fields. It
	 * returns an empty list when there is no current activity, no stored data, or an unparsable
	 * array.
	 */
	private List<ProductData> loadMissOrders(Context context) {
		List<ProductData> datas = new ArrayList<ProductData>();

		if (Yodo1Builder.getInstance().getActivity() == null) {
			YLog.e(TAG, "应用已退出");
			return datas;
		}

		String localMissOrder = YSharedPreferences.getString(context, "MissOrderProductData");
		YLog.i(TAG, "获取本地缓存的订单信息 " + localMissOrder);
		if (TextUtils.isEmpty(localMissOrder)) {
			YLog.i(TAG, "本地没有缓存的漏单信息");
			return datas;
		}
		JSONObject info = null;
		try {
			JSONArray array = new JSONArray(localMissOrder);
			for (int i = 0; i < array.length(); i++) {
				info = (JSONObject) array.get(i);
				try {
					String productId = info.optString("productId");
					// A stored product id missing from the catalogue makes the setters below
					// throw, and only that entry is skipped; it stays in storage.
					ProductData productData = Yodo1ProductFactory.getInstance().getProductData(productId);

					productData.setOrderId(info.optString("orderId"));
					productData.setPaytime(info.optLong("paytime"));
					productData.setExtra(info.optString("extras"));
					productData.setexpiresTime(info.optLong("expiresTime"));
					productData.setDiscount(info.optDouble("discount"));
					productData.setResponse(info.optString("response"));
					// A stored channel order id replaces the response set just above with a JSON
					// object holding only that id.
					String orderid = info.optString("channelOrderId");
					if (!TextUtils.isEmpty(orderid)) {
						JSONObject json;
						json = new JSONObject();
						json.put("channelOrderId", orderid);
						productData.setResponse(json.toString());
					}
					datas.add(productData);
				} catch (Exception e) {
					YLog.i(TAG, "本地缓存出错,index:" + i + " info:" + info, e);
					continue;
				}
			}

		} catch (Exception e) {
			YLog.i(TAG, e);
		}
		return datas;
	}

	/**
	 * 根据productDatas,调用监听方法
	 * 
	 * @param status
	 *            状态码
	 * @param productDatas
	 *            商品
	 */
	private void finishMissOrderQuery(final int status, HashMap<String, ProductData> productDatas) {
		List<ProductData> productsList = new ArrayList<ProductData>();
		List<String> orderIdList = new ArrayList<String>();
		// Only status 1 with at least one order fills the lists, records each order in
		// pendingOrders for trackItemReceived, and syncs all the ids with the server in one call.
		if (status == 1 && null != productDatas && !productDatas.isEmpty()) {
			Set<Map.Entry<String, ProductData>> productIDsEntrySetTip = productDatas.entrySet();

			for (Map.Entry<String, ProductData> productIDEntry : productIDsEntrySetTip) {
				ProductData productData = productIDEntry.getValue();
				String orderId = productIDEntry.getKey();
				productsList.add(productData);
				orderIdList.add(orderId);
				pendingOrders.put(orderId, (ChannelPayInfo) productData);
			}
			String[] orders = new String[orderIdList.size()];
			for (int i = 0; i < orderIdList.size(); i++) {
				orders[i] = orderIdList.get(i);
			}
			com.drateno.android.sdk.ops.payment.PaymentHelper.getInstance().syncOrderStatus(orders, null);
		}
		// The listener always receives a list, which is empty for any status other than 1 and for
		// an empty map.
		if (null != listener) {
			listener.queryMissOrder(status, productsList);
		}
		trackReplaceOrder(status, productsList);
	}

	private void showLoading(final Activity activity) {
		// The lock is taken on the calling thread before the UI post, so a rapid second startPay
		// is rejected even before the loading view appears.
		lockPay();
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				UIUtils.showLoading(activity);
			}
		});
	}

	private void hideLoading(final Activity activity) {
		YLog.i(TAG, "hideLoading,unlockPay.");
		// Clears the lock directly; the timer started by lockPay stays scheduled and clears the
		// flag again when it fires.
		payLocked = false;

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				UIUtils.hideLoading(activity);
			}
		});
	}

	/**
	 * Maps one adapter pay result to a purchase code. It keeps the product, the adapter and the
	 * activity so that a later asynchronous success can come back through the same instance.
	 */
	private class ChannelPayCallback implements ChannelSDKPayCallback {
		private ProductData productData;
		private PayAdapterBase payAdapter;
		private Activity activity;

		public ChannelPayCallback(ProductData productData, PayAdapterBase payAdapter, Activity activity) {
			this.productData = productData;
			this.payAdapter = payAdapter;
			this.activity = activity;
		}

		@Override
		public void onResult(final int resultCode, final String msg) {
			YLog.i(TAG,
					"channelPay onResult orderid:" + ((ChannelPayInfo) productData).getOrderId() + " resultCode:"
							+ resultCode + " msg:" + msg + " payAdapter:" + payAdapter);
			// An asynchronous result starts polling with this callback, so a confirmed order
			// re-enters onResult as CHANNELSDK_PAY_SUCCESS; meanwhile the loading view and the
			// lock stay in place.
			if (resultCode == CHANNELSDK_PAY_ASYN) {
				queryOrderStatus(activity, productData, this);
				return;
			}
			// The adapter sees every final result before the game listener does.
			if (null != payAdapter) {
				payAdapter.purchased(activity, productData, resultCode, msg);
			}
			// The CHANNELSDK_ and CODE_ constants resolve from the implemented callback and
			// listener interfaces. Every branch that ends the pay hides the loading view first,
			// and every non-success branch stores the message for order_Error tracking.
			if (resultCode == CHANNELSDK_PAY_CANCEL) {
				channelErrorCode = msg;
				hideLoading(activity);
				purchased(2, productData, msg);
			} else if (resultCode == CHANNELSDK_PAY_SUCCESS) {
				hideLoading(activity);
				purchased(1, productData, msg);
			} else if (resultCode == CHANNELSDK_CHANNEL_PAY) {
				// 后续由cp通过接口停止
			} else if (resultCode == CHANNELSDK_MONEY_NOTENOUGH) {
				channelErrorCode = msg;
				hideLoading(activity);
				purchased(CODE_CHANNEL_MONEY_NOTENOUGH, productData, msg);
			} else if (resultCode == CHANNELSDK_HAVE_BUY_SAVE) {
				channelErrorCode = msg;
				hideLoading(activity);
				purchased(CODE_CHANNEL_HAVE_BUY_SAVE, productData, msg);
			} else if (resultCode == CHANNELSDK_HAVE_BUY_NOSAVE) {
				channelErrorCode = msg;
				hideLoading(activity);
				purchased(CODE_CHANNEL_HAVE_BUY_NOSAVE, productData, msg);
			} else if (resultCode == CHANNELSDK_MONEY_FROZEN) {
				channelErrorCode = msg;
				hideLoading(activity);
				purchased(CODE_CHANNEL_MONEY_FROZEN, productData, msg);
			} else if (resultCode == CHANNELSDK_UNSUBSCRIBED) {
				channelErrorCode = msg;
				hideLoading(activity);
				purchased(CODE_CHANNEL_UNSUBSCRIBED, productData, msg);
			} else if (resultCode == CHANNELSDK_INVALID_PAYMENTINFO) {
				channelErrorCode = msg;
				hideLoading(activity);
				purchased(CODE_CHANNEL_INVALID_PAYMENTINFO, productData, msg);
			} else {
				channelErrorCode = msg;
				hideLoading(activity);
				purchased(CODE_SDK_PURCHASE_FAIL, productData, msg);
			}
		}
	}

	/** 下单结果回调，拿到订单号后发起渠道支付 **/
	private class OrderIdCallback implements Yodo1OpsCallback {
		/**
		 * Receives the server's answer to placeOrder and carries the pay context across that
		 * asynchronous call.
		 */
		private ProductData productData;
		private PayAdapterBase payAdapter;
		private Activity activity;
		private String channelCode;

		public OrderIdCallback(Activity activity, ProductData productData, PayAdapterBase payAdapter,
				String channelCode) {
			this.productData = productData;
			this.payAdapter = payAdapter;
			this.activity = activity;
			this.channelCode = channelCode;
		}

		@Override
		public void onResult(ResultCode resultCode, final String orderId) {
			YLog.i(TAG, "callHttpPayFunctionNew");
			// The request is tracked for every result, so a failed request is also stored in
			// pendingOrders under whatever orderId value came back.
			trackOrderRequest(orderId, resultCode, (ChannelPayInfo) productData, channelCode);
			// A failed call or an empty id ends the attempt with CODE_SERVER_FAIL, using the
			// returned string as the message.
			if (resultCode != ResultCode.Success || TextUtils.isEmpty(orderId)) {
				YLog.i(TAG, "orderId :" + orderId);
				hideLoading(activity);
				purchased(CODE_SERVER_FAIL, productData, orderId);
				return;
			}

			((ChannelPayInfo) productData).setOrderId(orderId);

			YLog.i(TAG, "orderId:" + orderId);
			YLog.i(TAG,
					"callLoginFunction orderid:" + ((ChannelPayInfo) productData).getOrderId() + " SKU:"
							+ ((ChannelPayInfo) productData).getProductId());
			// No channel response element is passed at this point; the current user comes from the
			// user center.
			payWithChannel(activity, payAdapter, productData, null, Yodo1UserCenter.getUser());
		}

	}

	/** 定时向服务器查询订单支付状态 **/
	private class OrderQueryTask extends TimerTask {
		/**
		 * Polls the server for one order. Only a reply with status 1 cancels the timer and reports
		 * success with the stored channel response. Other statuses and failures keep polling, and
		 * start is used only for the elapsed-time log, so the task sets no time limit.
		 */
		private long start;
		private Timer timer;
		private ChannelSDKPayCallback callback;
		private String orderId;
		private String response;
		private String extra;

		public OrderQueryTask(long start, Timer timer, Activity activity, ChannelSDKPayCallback callback,
				String orderId, String response, String extra) {
			this.start = start;
			this.timer = timer;
			this.callback = callback;
			this.orderId = orderId;
			this.response = response;
			this.extra = extra;
		}

		@Override
		public void run() {
			YLog.i(TAG, "queryOrder,orderId:" + orderId + " elapsed:" + (System.currentTimeMillis() - start));
			com.drateno.android.sdk.ops.payment.PaymentHelper.getInstance().postQueryOrder(orderId, extra,
					new HttpYodo1Listener() {

						@Override
						public void onSuccess(int code, String msg, JSONObject data) {
							if (data.optInt("status", 0) == 1) {
								timer.cancel();
								callback.onResult(ChannelSDKPayCallback.CHANNELSDK_PAY_SUCCESS, response);
							}
						}

						@Override
						public void onFailure(int code, String msg) {
							YLog.i(TAG, "queryOrder,fail orderId:" + orderId + " code:" + code + " msg:" + msg);
						}
					});
		}
	}

	/** 服务器漏单查询回调，之后逐个核对本地漏单，再查询渠道漏单 **/
	private class OrderListCallback implements MissingOrdersListener {
		/**
		 * Handles the server's missed-order answer and runs the remaining steps in order:
		 * reconcile server orders, check each cached order, then query the channel.
		 */
		private Activity activity;
		private HashMap<String, ProductData> productDatas;
		private List<ProductData> localMissProductize;

		public OrderListCallback(Activity activity, HashMap<String, ProductData> productDatas,
				List<ProductData> localMissProductize) {
			this.activity = activity;
			this.productDatas = productDatas;
			this.localMissProductize = localMissProductize;
		}

		@Override
		public void onResult(MissingOrdersResult result) {
			reconcileMissOrders(activity, productDatas, result);
			// The cached list was loaded in requestMissOrders before the server call, so it can
			// still include entries that reconcileMissOrders just removed, and those are queried
			// again.
			if (localMissProductize.size() > 0) {
				queryMissOrderStep(activity, productDatas, localMissProductize, 0, new Runnable() {

					@Override
					public void run() {
						queryMissOrderByChannel(activity, productDatas);
					}
				});
			} else {
				queryMissOrderByChannel(activity, productDatas);
			}
		}
	}

	/**
	 * 查询订单支付状态
	 * 
	 * @param activity
	 *            应用Activity
	 * @param productData
	 *            购买商品信息
	 * @param callback
	 *            渠道支付回调
	 */
	private void queryOrderStatus(Activity activity, ProductData productData, ChannelSDKPayCallback callback) {
		// All order fields are read once here, so the poll uses the values present when polling
		// starts.
		String extra = ((ChannelPayInfo) productData).getExtra();
		String orderId = ((ChannelPayInfo) productData).getOrderId();
		String response = ((ChannelPayInfo) productData).getResponse();
		YLog.i(TAG, "queryOrder,start orderId:" + orderId);
		long start = System.currentTimeMillis();
		Timer timer = new Timer();

		TimerTask task = new OrderQueryTask(start, timer, activity, callback, orderId, response, extra);
		YLog.i(TAG, "queryOrder,timer start orderId:" + orderId);
		// Each call gets its own Timer, first firing after 2000 ms and then every 2000 ms until a
		// success cancels it.
		timer.schedule(task, 2000, 2000);
	}

	/**
	 * 调用具体渠道支付系统发起支付。。。
	 * 
	 * @param activity
	 *            应用Activity
	 * @param payAdapter
	 *            渠道支付接口
	 * @param productData
	 *            待购买商品信息
	 * @param response
	 *            渠道参数
	 * @param user
	 *            用户信息
	 */
	private void payWithChannel(Activity activity, PayAdapterBase payAdapter, ProductData productData, Element response,
			User user) {
		((ChannelPayInfo) productData).setPaytime(System.currentTimeMillis());
		// The pay time is stamped and the order cached before the adapter runs, so an order whose
		// result never arrives can still be found by requestMissOrders.
		saveMissOrder(activity, productData);

		payAdapter.pay(activity, productData, response, ((ChannelPayInfo) productData).getExtra(), user,
				new ChannelPayCallback(productData, payAdapter, activity));
	}

	/**
	 * 请求商品信息
	 */
	public void requestProductInfo2(final Activity activity) {
		// Returns without any callback before init or while retryCount is 8080, which marks a
		// channel request that has not been cleared yet.
		if (!initialized || ((retryCount == 8080) ? true : false)) {
			YLog.e(TAG, "requestProductInfo retryCount:" + retryCount);
			return;
		}
		final String channelCode = Yodo1Builder.getInstance().getChannelCode();
		YLog.i(TAG, "requestProductInfo call:" + channelCode);
		// A non-empty cache is reported directly without asking the channel.
		if (products.size() > 0) {
			notifyProductInfo(products);
		} else {
			boolean handled = false;
			final List<Element> productDataArray = Yodo1ProductFactory.getInstance().getAllProduct();
			final ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance()
					.getChannelAdapter(channelCode);
			if (channelAdapterBase != null) {
				handled = channelAdapterBase.getPayAdapter().requestProductInfo(activity, productDataArray,
						new ChannelSDKRequestProductCallback() {

							@Override
							public void onResult(int status, List<ChannelPayInfo> channelPayInfos) {
								// Setting 80 lifts the block. If the adapter calls back before
								// requestProductInfo returns, the 8080 assignment below overwrites
								// this, and requests stay blocked until startPayByType resets
								// retryCount.
								retryCount = 80;
								YLog.i(TAG, "requestProductInfo,fail0 success1,status:" + status);
								if (status == 1) {// 说明第三方有返回
									// A null list on success leaves the previous cache in place
									// and reports it, which is status 0 if it is empty.
									if (channelPayInfos != null) {
										products.clear();
										for (int i = 0; i < channelPayInfos.size(); i++) {
											ChannelPayInfo channelPayInfo = channelPayInfos.get(i);
											if (null != channelPayInfo) {
												Yodo1ProductFactory.getInstance().updateProduct(channelPayInfo);
												products.add(new ProductData(channelPayInfo));
											}
										}
									}
									notifyProductInfo(products);
								} else {
									// 第三方返回失败，不管何种情况，都需要全部返回
									YLog.i(TAG, "requestProductInfo,fail,directly response all");
									// On failure the full catalogue is reported but not cached, so
									// the next call asks the channel again.
									notifyProductInfo(Yodo1ProductFactory.getInstance().getProducts());
								}
							}
						});
			}
			YLog.i(TAG,
					"ChannelAdapter RequestProduct result:" + handled + " channelAdapterBase:" + channelAdapterBase);
			// An adapter that declines, or no adapter at all, makes the catalogue list the cache.
			if (!handled) {
				products = Yodo1ProductFactory.getInstance().getProducts();
				notifyProductInfo(products);
			} else {
				// 存储计数重试次数
				retryCount = 8080;
			}
		}
	}

	/**
	 * 查询商品信息
	 * 
	 * @param iapId
	 *            产品Id
	 */
	public void requestProductInfoById(String iapId) {
		YLog.i(TAG, "requestProductInfoById call:" + iapId);
		if (!initialized) {
			YLog.e(TAG, "requestProductInfoById return.");
			return;
		}
		// An empty cache or id returns without a callback, so requestProductInfo2 must deliver
		// products first. Matching is exact on product id, and no match reports status 0 with an
		// empty list.
		if (products.size() == 0 || TextUtils.isEmpty(iapId)) {
			YLog.i(TAG, "requesting all data,return later!Pls wait!");
			return;
		}

		List<ProductData> productsList = new ArrayList<ProductData>();
		for (int i = 0; i < products.size(); i++) {
			ProductData productData = products.get(i);
			if (productData != null && iapId.equals(productData.getProductId())) {
				YLog.i(TAG, "queryProductInfo:" + productData);
				productsList.add(productData);
			}
		}
		notifyProductInfo(productsList);
	}

	/**
	 * 查询漏单，回调第一个参数表示状态，第二个参数表示productData集合
	 */
	public void requestMissOrders(final Activity activity) {
		// There is no initialized check here. The local cache is captured before the server call
		// and handed to OrderListCallback with an empty result map.
		YLog.i(TAG, "queryMissOrder call ...userId:" + getUserId(activity));
		final HashMap<String, ProductData> productDatas = new HashMap<String, ProductData>();
		final List<ProductData> localMissProductize = loadMissOrders(activity);

		com.drateno.android.sdk.ops.payment.PaymentHelper.getInstance().queryMissingOrders(getUserId(activity),
				Yodo1Builder.getInstance().getGameAppkey(), Yodo1Builder.getInstance().getRegionCode(),
				Yodo1Builder.getInstance().getChannelCode(),
				new OrderListCallback(activity, productDatas, localMissProductize));
	}

	/**
	 * 恢复购买相关信息
	 * 
	 * @param activity
	 *            宿主Activity
	 * @return true, 恢复购买，false，
	 */
	public boolean restorePurchase(final Activity activity) {
		// Returns whether the adapter accepted the restore. Before init, or without an adapter, it
		// returns false and no callback follows.
		YLog.i(TAG, "restorePurchase call ...");
		if (!initialized) {
			YLog.e(TAG, " 终止执行，警告: 使用支付相关接口前必须先调用init进行初始化!");
			return false;
		}

		final List<ProductData> restored = new ArrayList<ProductData>();
		final List<Element> productDataArray = Yodo1ProductFactory.getInstance().getAllProduct();
		final ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance()
				.getChannelAdapter(Yodo1Builder.getInstance().getChannelCode());
		if (channelAdapterBase != null) {
			return channelAdapterBase.getPayAdapter().restorePurchases(activity, productDataArray,
					new ChannelSDKRequestProductCallback() {

						@Override
						public void onResult(int status, List<ChannelPayInfo> channelPayInfos) {
							// Status 1 reports every channel entry; any other status passes the
							// channel's status through with an empty list.
							if (status == 1) {
								if (channelPayInfos != null) {
									for (int i = 0; i < channelPayInfos.size(); i++) {
										ChannelPayInfo channelPayInfo = channelPayInfos.get(i);
										Yodo1ProductFactory.getInstance().updateProduct(channelPayInfo);
										restored.add(new ProductData(channelPayInfo));
									}
								}
								restorePurchased(1, restored);
							} else {
								// 第三方返回失败，返回当前本地内容
								restorePurchased(status, restored);
							}
						}
					});
		} else {
			return false;
		}

	}

	/**
	 * 查询订阅信息
	 * 
	 * @param activity
	 *            应用Activity
	 */
	public void requestSubscriptions(final Activity activity) {
		YLog.i(TAG, "querySubscriptions call.");
		if (!initialized) {
			YLog.e(TAG, " 终止执行，警告: 使用支付相关接口前必须先调用init进行初始化!");
			return;
		}
		List<Element> filterproductData = new ArrayList<Element>();
		List<Element> productDataArray = Yodo1ProductFactory.getInstance().getAllProduct();
		for (Element productData : productDataArray) {
			// Subscriptions are the catalogue elements whose isRepeated attribute is "2". With
			// none, status 0 and a null list are reported at once without asking the channel.
			if ("2".equals(productData.getAttribute("isRepeated"))) {
				filterproductData.add(productData);
			}
		}
		YLog.i(TAG, "querySubscriptions call.共有订阅商品数:" + filterproductData.size());
		if (filterproductData.size() == 0) {
			querySubscriptions(0, System.currentTimeMillis(), null);
			return;
		}

		ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance()
				.getChannelAdapter(Yodo1Builder.getInstance().getChannelCode());
		if (channelAdapterBase != null) {
			boolean result = channelAdapterBase.getPayAdapter().querySubscriptions(activity, filterproductData,
					new ChannelSDKRequestProductCallback() {

						@Override
						public void onResult(int status, List<ChannelPayInfo> channelPayInfos) {
							// finishTime is taken when the channel answers, not when the query
							// started.
							long finishTime = System.currentTimeMillis();
							if (status == 1) {
								List<ProductData> productsList = new ArrayList<ProductData>();
								if (channelPayInfos != null) {
									for (int i = 0; i < channelPayInfos.size(); i++) {
										ChannelPayInfo channelPayInfo = channelPayInfos.get(i);
										Yodo1ProductFactory.getInstance().updateProduct(channelPayInfo);
										productsList.add(new ProductData(channelPayInfo));
									}
								}
								querySubscriptions(1, finishTime, productsList);
							} else {
								querySubscriptions(status, finishTime, null);
							}

						}
					});
			// An adapter that does not handle the query also ends with status 0 and a null list.
			if (!result) {
				YLog.i(TAG, "querySubscriptions call.querySubscriptions not implement.");
				querySubscriptions(0, System.currentTimeMillis(), null);
				return;
			}
		} else {
			YLog.i(TAG, "querySubscriptions call.no Channel implement.");
			querySubscriptions(0, System.currentTimeMillis(), null);
		}
	}

	/**
	 * 验证支付
	 * 
	 * @param activity
	 *            应用Activity
	 */
	public void inAppVerify(final Activity activity) {
		YLog.i(TAG, "inAppVerify call ...");
		if (!initialized) {
			YLog.e(TAG, " 终止执行，警告: 使用支付相关接口前必须先调用init进行初始化!");
			return;
		}

		List<Element> productDataArray = Yodo1ProductFactory.getInstance().getAllProduct();
		final ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance()
				.getChannelAdapter(Yodo1Builder.getInstance().getChannelCode());
		if (channelAdapterBase != null) {
			channelAdapterBase.getPayAdapter().inAppPurchasesVerify(activity, productDataArray,
					new ChannelSDKRequestProductCallback() {

						@Override
						public void onResult(int status, List<ChannelPayInfo> channelPayInfos) {
							// Only status 1 reaches the listener; any other status produces no
							// callback.
							if (status == 1) {
								List<ProductData> productsList = new ArrayList<ProductData>();
								if (channelPayInfos != null) {
									for (int i = 0; i < channelPayInfos.size(); i++) {
										ChannelPayInfo channelPayInfo = channelPayInfos.get(i);
										Yodo1ProductFactory.getInstance().updateProduct(channelPayInfo);
										productsList.add(new ProductData(channelPayInfo));
										YLog.i(TAG, "inAppVerify success "+channelPayInfo.getChannelFid());
									}
								}
								inAppVerifyPurchased(1, productsList);
							}
						}
					});
		}
	}
	

	/**
	 * 通知服务器订单已发货
	 * 
	 * @param orders
	 *            订单号数组
	 */
	public void confirmGoodsSent(String[] orders) {
		YLog.i(TAG, "sendGoods call ...");
		if (!initialized) {
			YLog.i(TAG, "终止执行，警告: 使用支付相关接口前必须先调用init进行初始化!");
			return;
		}
		// A null or empty array returns without calling the listener, as do the init and mode
		// checks around it.
		if (orders == null || !(orders.length > 0)) {
			YLog.i(TAG, "终止执行，orders为空。");
			return;
		}

		// In "online" SDK mode no server call is made and the listener is not called.
		if ("online".equals(YSdkUtils.getSdkMode())) {
			YLog.i(TAG, "终止执行，警告: 网游不调用发货接口");
			return;
		}

		com.drateno.android.sdk.ops.payment.PaymentHelper.getInstance().queryOrderStatuses(Arrays.asList(orders), new Yodo1OpsCallback() {

			@Override
			public void onResult(ResultCode resultCode, final String orderId) {
				// Each server result is reported as 1 or -1 together with the order id string the
				// callback returns.
				if (resultCode == ResultCode.Success) {
					YLog.i(TAG, "通知发货 >>>>> success");
					sendGoods(1, orderId);
				} else {
					YLog.i(TAG, "通知发货 >>>>> fail");
					sendGoods(-1, orderId);
				}

			}
		});
	}

	/**
	 * 通知服务器订单发货失败
	 * 
	 * @param orders
	 *            待处理的订单
	 */
	public void confirmGoodsFailed(String[] orders) {
		YLog.i(TAG, "sendGoodsFail call ...");
		if (!initialized) {
			YLog.i(TAG, "终止执行，警告: 使用支付相关接口前必须先调用init进行初始化!");
			return;
		}
		if (orders == null || !(orders.length > 0)) {
			YLog.i(TAG, "终止执行，orders为空。");
			return;
		}

		if ("online".equals(YSdkUtils.getSdkMode())) {
			YLog.i(TAG, "终止执行，警告: 网游不调用发货接口");
			return;
		}

		// Mirrors confirmGoodsSent, but submits the ids through submitOrderIds and reports through
		// sendGoodsFail.
		com.drateno.android.sdk.ops.payment.PaymentHelper.getInstance().submitOrderIds(Arrays.asList(orders), new Yodo1OpsCallback() {

			@Override
			public void onResult(ResultCode resultCode, final String orderId) {
				if (resultCode == ResultCode.Success) {
					YLog.i(TAG, "通知发货失败。 >>>>> success");
					sendGoodsFail(1, orderId);
				} else {
					YLog.i(TAG, "通知发货失败。 >>>>> Fail");
					sendGoodsFail(-1, orderId);
				}
			}

		});
	}

	@Override
	public final void purchased(int result, final ProductData productData, final String msg) {
		YLog.i(TAG, "purchased code:" + result + " listener:" + listener);
		
		// The game listener is told first; server reporting, cache cleanup and tracking follow.
		if (null != listener) {
			listener.purchased(result, productData, msg);
		}
		Activity activity = Yodo1Builder.getInstance().getActivity();
		switch (result) {
		// Code 1 records revenue, syncs the order and clears its cache entry; it assumes
		// productData is non-null.
		case 1:
			Yodo1Analytics.trackIAPRevenue(Yodo1Builder.getInstance().getActivity(), productData, null);
			com.drateno.android.sdk.ops.payment.PaymentHelper.getInstance().syncOrderStatus(new String[] {((ChannelPayInfo) productData).getOrderId()}, null);
			removeMissOrder(activity, ((ChannelPayInfo) productData).getOrderId());
			break;
		case 2:
			if (null != productData)
				removeMissOrder(activity, ((ChannelPayInfo) productData).getOrderId());
			// reportGoodsNotify skips products without an order id, so failures raised before an
			// order exists are never reported to the server.
			reportGoodsNotify(productData, result + "", msg);
			trackOrderError(result, productData);
			break;
		// Code 203 is reported and tracked but keeps the cached order, so a later missed-order
		// query can find it.
		case 203:
			reportGoodsNotify(productData, result + "", msg);
			trackOrderPending(productData);
			break;
		case 208:
			// 同步订单状态并移除本地漏单，不统计收入
			com.drateno.android.sdk.ops.payment.PaymentHelper.getInstance().syncOrderStatus(new String[] {((ChannelPayInfo) productData).getOrderId()}, null);
			removeMissOrder(activity, ((ChannelPayInfo) productData).getOrderId());
			break;
		// Other codes keep the cached entry as well and only report and track the error.
		default:
			reportGoodsNotify(productData, result + "", msg);
			trackOrderError(result, productData);
			break;
		}
	}

	@Override
	public final void queryProductInfo(int result, List<ProductData> products) {
		// The parameter shadows the static cache, hence the qualified PaymentHelper.products for
		// the total size.
		YLog.i(TAG, "queryProductInfo code:" + result + " productsSize:" + products.size() + " allData:"
				+ PaymentHelper.products.size());

		if (null != listener) {
			listener.queryProductInfo(result, products);
		}

	}

	@Override
	public final void queryMissOrder(int result, List<ProductData> products) {

		if (null != listener) {
			listener.queryMissOrder(result, products);
		}

	}

	/**
	 * * 直接返回
	 */
	@Override
	public final void restorePurchased(int result, List<ProductData> restored) {
		// Like the other overrides below, it does nothing when no listener was registered through
		// init.
		if (null != listener) {
			listener.restorePurchased(result, restored);
		}
	}

	@Override
	public void inAppVerifyPurchased(int result, List<ProductData> products) {
		if (null != listener) {
			listener.inAppVerifyPurchased(result, products);
		}

	}

	@Override
	public void querySubscriptions(int result, long finishTime, List<ProductData> restored) {
		if (null != listener) {
			listener.querySubscriptions(result, finishTime, restored);
		}

	}

	@Override
	public void sendGoods(int result, String msg) {
		if (null != listener) {
			listener.sendGoods(result, msg);
		}

	}

	@Override
	public void sendGoodsFail(int result, String msg) {
		if (null != listener) {
			listener.sendGoodsFail(result, msg);
		}

	}

	/**
	 * Sends a status report only when an order id exists, using the builder's channel code rather
	 * than a pay type's channel.
	 */
	private void reportGoodsNotify(ProductData productData, String errorCode, String errorMessage) {

		OrderStatusReport report = new OrderStatusReport();
		report.setChannelCode(Yodo1Builder.getInstance().getChannelCode());
		if (null != productData && !TextUtils.isEmpty(((ChannelPayInfo) productData).getOrderId())) {
			report.setOrderId(((ChannelPayInfo) productData).getOrderId());
			report.setExtra(((ChannelPayInfo) productData).getExtra());
			report.setStatusCode(errorCode);
			report.setStatusMsg(errorMessage);
			com.drateno.android.sdk.ops.payment.PaymentHelper.getInstance().reportOrderStatus(report, null);
		} else {
			YLog.i(TAG, "orderId未生成，order状态不上报。");
			return;
		}

	}

	private void trackOrderRequest(String orderId, Yodo1OpsCallback.ResultCode resultCode,
			ChannelPayInfo productData, String channelCode) {
		JSONObject track_data = new JSONObject();
		try {
			// A resultCode value of 1 is logged as success. The adapter for channelCode is
			// dereferenced for its version, so it must exist.
			if (resultCode.value() == 1) {
				track_data.put("result", "success");
			} else {
				track_data.put("result", "fail");
			}
			String versionCode = ChannelAdapterFactory.getInstance().getChannelAdapter(channelCode).getSDKVersion();
			track_data.put("paymentChannelVersion", versionCode + "");
			track_data.put("paymentChannelCode", channelCode + "");
			track_data.put("itemCode", productData.getProductId() + "");
			track_data.put("itemName", productData.getProductName() + "");
			track_data.put("itemType", productData.isRepeated() + "");
			track_data.put("itemPrice", productData.getProductPrice() + "");
			track_data.put("orderId", productData.getOrderId() + "");
			track_data.put("itemCurrency", productData.getCurrency() + "");

			YLog.i(TAG, "track event : order_Request");
			// The order is stored under the server-returned id after the event fields are built; a
			// JSONException before this line leaves it out of pendingOrders.
			pendingOrders.put(orderId, productData);
			YTrack.track("order_Request", track_data);
		} catch (JSONException e) {
			YLog.i(TAG, "track order_Request error : " + e.getMessage());

		}
	}

	private void trackOrderError(int errorCode, ProductData productData) {
		JSONObject track_data = new JSONObject();
		try {
			if (null != productData) {
				track_data.put("itemCode", ((ChannelPayInfo) productData).getProductId() + "");
				track_data.put("itemName", ((ChannelPayInfo) productData).getProductName() + "");
				track_data.put("orderId", ((ChannelPayInfo) productData).getOrderId() + "");
			}
			track_data.put("yodo1ErrorCode", errorCode + "");
			// The channel message is included only when a channel failure has set it since the
			// last startPay.
			if (null != channelErrorCode) {
				track_data.put("channelErrorCode", channelErrorCode + "");
			}
			YLog.i(TAG, "track event : order_Error");
			YTrack.track("order_Error", track_data);
		} catch (JSONException e) {
			YLog.i(TAG, "track order error to sensor: " + e.getMessage());

		}
	}

	private void trackOrderPending(ProductData productData) {
		JSONObject track_data = new JSONObject();
		try {
			if (null != productData) {
				track_data.put("itemCode", ((ChannelPayInfo) productData).getProductId() + "");
				track_data.put("itemName", ((ChannelPayInfo) productData).getProductName() + "");
				track_data.put("orderId", ((ChannelPayInfo) productData).getOrderId() + "");
			}
			YLog.i(TAG, "track event : order_Pending");
			YTrack.track("order_Pending", track_data);
		} catch (JSONException e) {
			YLog.i(TAG, "track miss order  to sensor: " + e.getMessage());
		}
	}

	/**
	 * Sends one replace_Order event per recovered product, reusing a single JSON object whose item
	 * fields are overwritten each pass. With no products, no event is sent for either status.
	 */
	private void trackReplaceOrder(int status, List<ProductData> productsList) {
		JSONObject track_data = new JSONObject();
		try {
			if (status == 1) {
				track_data.put("result", "success");
			} else {
				track_data.put("result", "fail");
			}
			if (null != productsList && productsList.size() > 0) {
				for (int i = 0; i < productsList.size(); i++) {
					track_data.put("itemCode", ((ChannelPayInfo) productsList.get(i)).getProductId() + "");
					track_data.put("itemName", ((ChannelPayInfo) productsList.get(i)).getProductName() + "");
					track_data.put("orderId", ((ChannelPayInfo) productsList.get(i)).getOrderId() + "");
					YLog.i(TAG, "track event : replace_Order");
					YTrack.track("replace_Order", track_data);
				}
			}

		} catch (JSONException e) {
			YLog.i(TAG, "track replace order  to sensor: " + e.getMessage());

		}

	}

	public void trackItemReceived(String[] orders) {
		// Holds the map's monitor for the whole pass; an empty map or a null array returns early.
		synchronized (pendingOrders) {
			Set<String> keys = pendingOrders.keySet();
			if (keys.isEmpty() || orders == null) {
				YLog.i(TAG, "order is null or empty");
				return;
			}

			// Ids are walked from last to first. Each known id is tracked once and removed, a
			// repeated id later in the walk is logged as unknown, and a null stored value still
			// sends an event with no item fields.
			for (int i = orders.length - 1; i >= 0; i--) {
				JSONObject track_data = new JSONObject();
				if (keys.contains(orders[i])) {
					try {
						if (pendingOrders.get(orders[i]) != null) {
							track_data.put("itemCode", pendingOrders.get(orders[i]).getProductId() + "");
							track_data.put("itemName", pendingOrders.get(orders[i]).getProductName() + "");
							track_data.put("orderId", pendingOrders.get(orders[i]).getOrderId() + "");
						}
						YLog.i(TAG, "track event : order_Item_Received");
						YTrack.track("order_Item_Received", track_data);
						pendingOrders.remove(orders[i]);
					} catch (JSONException e) {
						YLog.i(TAG, "track order received to sensor:  " + e.getMessage());

					}
				} else {
					YLog.i(TAG, "待收货 orderId 不存在 ：" + orders[i]);
				}
			}
		}
	}

}
