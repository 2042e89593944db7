/*
 * Builds server endpoint URLs by appending fixed paths to one of three hosts: user center, payment
 * or activation code. The hosts live in static fields, so setServerHost changes the result of
 * every later URL getter process-wide, whichever instance is used. The getters read the host at
 * call time, so a URL fetched before a host change keeps the old host.
 */
package com.drateno.android.sdk.ops;

public class Yodo1OPSBuilder {
	private static Yodo1OPSBuilder instance = null;	
	/**
	 * These fields are static rather than instance fields, so a replaced host persists for the
	 * life of the process.
	 */
	private static String ucHost = "https://uc-ap.api.example/uc_ap";
	private static String paymentHost = "https://payment.api.example/payment";
	private static String activationHost = "https://activationcode.api.example";
	private Yodo1OPSBuilder(){
	}
	
	public static Yodo1OPSBuilder getInstance(){
		if(null == instance ){
			instance = new Yodo1OPSBuilder();
		}
		
		return instance;
	}

	private String getActivationHost() {
		return activationHost;
	}

	private String getUcHost(){		
		return ucHost;
	}
	
	private String getPaymentHost(){
		return paymentHost;
	}

	// 1: 支付, 2: 激活码, 其他: 用户中心
	public void setServerHost(int hostType, String server)
	{
		// default is written first, but the switch still matches by value. Types 1 and 2 pick
		// payment and activation, and anything else, such as 0 or 3, replaces the user center
		// host.
		switch (hostType)
		{
			default:
				ucHost = server;
				break;
			case 1:
				paymentHost = server;
				break;
			case 2:
				activationHost = server;
				break;
		}
	}

    /*
		联合登录
	 */
	public String getLoginUrl(){
		return getUcHost() + "/channel/login";
	}

	public String getDeviceLoginUrl(){
		return getUcHost() + "/channel/device/login";
	}

	public String getYodo1LoginUrl(){
		return getUcHost() + "/channel/drateno/login";
	}
	
	public String getRegisterUrl(){
		return getUcHost() + "/channel/drateno/regwithphone";
	}
	
	public String getVerificationCodeUrl(){
		return getUcHost() + "/channel/yodo1/getVerificationCode";
	}
	
	public String getUpdatePasswordUrl(){
		return getUcHost() + "/channel/yodo1/updatePWD";
	}


    /*
		支付
	 */
	public String getOrderStatusUrl(){
		return getPaymentHost() + "/order/getOrderStatus";
	}

	public String getCreateOrderUrl(){
		return getPaymentHost() + "/order/create";
	}

	public String getReportOrderStatusUrl(){
		return getPaymentHost() + "/order/reportOrderStatus";
	}
	
	public String getSendGoodsOverUrl(){
		return getPaymentHost() + "/order/sendGoodsOver";
	}

	public String getSendGoodsOverForFaultUrl(){
		return getPaymentHost() + "/order/sendGoodsOverForFault";
	}
	
	public String getGenerateOrderIdUrl(){
		return getPaymentHost() + "/order/generateOrderId";
	}
	
	public String getOfflineMissOrdersUrl(){
		return getPaymentHost() + "/order/offlineMissorders";
	}
	
	public String getClientNotifyUrl(){
		return getPaymentHost() + "/order/clientNotifyForSyncUnityStatus";
	}

    /* 校验订单 */
	public String syncOrderInfo() {
		// Despite the method's name, it only returns the verify-order URL and sends nothing.
		return getPaymentHost() + "/order/verifyOrder";
	}

	/* google play 校验订阅 */
	public String syncOrderSubscriptions() {
		return getPaymentHost() + "/channel/googleplay/verifySubscriptions";
	}

	public String querySubscriptionsInfo() {
		return getPaymentHost() + "/channel/googleplay/querySubscriptions";
	}

	public String getActivateWithRewardUrl()
	{
		// activateCode in ActivationCodeHelper uses this URL and adds its query string.
		return getActivationHost() + "/activationcode/activateWithReward";
	}
}
