/*
 * Builds full endpoint URLs by appending a fixed path to one of three base hosts: user center,
 * payment or activation code. The hosts live in static fields that start at built-in defaults and
 * can be replaced through setServerHost. Every getter reads its host when it is called, so a host
 * change affects only URLs requested afterwards. getInstance returns one shared builder made on
 * first use, and the host state is static, so it is shared no matter which instance reads it.
 */
package com.drateno.android.sdk.ops;

public class Yodo1OPSBuilder {
	
	private static final String USER_CENTER_SERVER_URL_PRODUCTION = "https://uc-ap.api-host.example/uc_ap";	
	private static final String PAYMENT_SERVER_PRODUCT = "https://payment.api-host.example/payment";
	private static final String GAME_SUPPORT_SERVER_ACTIVATION_CODE_PRODUCT = "https://activationcode.api-host.example";
	
	private static Yodo1OPSBuilder instance;
	
	private static String ucApUrl = USER_CENTER_SERVER_URL_PRODUCTION;
	private static String paymentUrl = PAYMENT_SERVER_PRODUCT;

	private static String activationCodeUrl = GAME_SUPPORT_SERVER_ACTIVATION_CODE_PRODUCT;
	
	private Yodo1OPSBuilder() {
	    
	}
	
	public static Yodo1OPSBuilder getInstance() {
	    if (instance == null) {
	        instance = new Yodo1OPSBuilder();
	    }
	    
	    return instance;
	}
	
	// type: 1 = payment, 2 = activation code, anything else = user center
	public void setServerHost(int type, String hostString) {
	    switch (type) {
	    case 1:
	        paymentUrl = hostString;
	        break;
		case 2:
			activationCodeUrl = hostString;
			break;
	    default:
	        ucApUrl = hostString;
	        break;
	    }
	}

	private String getServerHostForActivationCode(){ return activationCodeUrl;}
	
	private String getServerHostForUserCenter() {
	    return ucApUrl;
	}
	
	private String getServerHostForPayment() {
	    return paymentUrl;
	}
	
	/**
	 * Every user-center getter, including the sensor-binding one at the end, uses this host.
	 * Calling setServerHost with any type other than 1 or 2 moves all of them together.
	 */
	public String getChannelLoginUrl() {
		return this.getServerHostForUserCenter() + "/channel/login";
	}
	
	public String getDeviceLoginUrl() {
	    return this.getServerHostForUserCenter() + "/channel/device/login";
	}
	
	public String getGameLoginUrl() {
	    return this.getServerHostForUserCenter() + "/channel/drateno/login";
	}
	
	public String getGameRegPhoneUrl() {
	    return this.getServerHostForUserCenter() + "/channel/drateno/regwithphone";
	}
	
	public String getVerificationCodeUrl() {
	    return this.getServerHostForUserCenter() + "/channel/yodo1/getVerificationCode";
	}
	
	public String getUpdatePwd() {
        return this.getServerHostForUserCenter() + "/channel/yodo1/updatePWD";
    }

	/**
	 * The order and subscription getters below all use the payment host, so setServerHost(1, ...)
	 * moves every one of them at once.
	 */
	public String getQueryOrderStatus() {
	    return this.getServerHostForPayment() + "/order/getOrderStatus";
	}
	
	public String getCreateOrder() {
	    return this.getServerHostForPayment() + "/order/create";
	}
		
	public String getSubmitLocalOrder(){
		return this.getServerHostForPayment() + "/order/ClientCallback";
	}
	
	public String getReportOrderStatus() {
		return this.getServerHostForPayment() + "/order/reportOrderStatus";
	}

	public String getSendGoods() {
		return this.getServerHostForPayment() + "/order/sendGoodsOver";
	}
	
	public String getSendGoodsFail() {
		return this.getServerHostForPayment() + "/order/sendGoodsOverForFault";
	}

	public String getGeneratorOrderId() {
		return this.getServerHostForPayment() + "/order/generateOrderId";
	}

    public String queryMissOrdersV2() { return this.getServerHostForPayment() + "/order/offlineMissorders"; }

	public String syncOrderStatusFromUnity() {
		return this.getServerHostForPayment() + "/order/clientNotifyForSyncUnityStatus";
	}
	
	public String syncOrderInfo() {
		return this.getServerHostForPayment() + "/order/verifyOrder";
	}
	
	public String syncOrderSubscriptions() {
		return this.getServerHostForPayment() + "/channel/googleplay/verifySubscriptions";
	}
	
	public String querySubscriptionsInfo() {
		return this.getServerHostForPayment() + "/channel/googleplay/querySubscriptions";
	}

	/**
	 * This is the only route on the activation-code host, and it is the URL the verification
	 * helper requests.
	 */
	public String getActivationcode() {
		return this.getServerHostForActivationCode() + "/activationcode/activateWithReward";
	}

	public String getSensorBind() {
		return this.getServerHostForUserCenter() + "/sensor/bindingUserForSensor";
	}


}
