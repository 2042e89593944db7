/*
 * Collects the fields of an order-creation request and renders them, through toString, into the
 * signed JSON body that PaymentHelper.netCreateOrder posts. Setters may fill the fields in any
 * order. toString then signs the order id and places most values in data under fixed wire keys.
 * Product details are nested in data.productInfo and device details in data.deviceInfo.
 */
package com.drateno.android.sdk.ops.payment;

import com.drateno.android.sdk.kit.YEncodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestCreateOrder {

	private String channelCode;
	private String publishChannelCode;
	private String appKey;
	private String regionCode;
	private String orderId;
	/**
	 * Sent twice: as item_code in data and as productId in productInfo.
	 */
	private String itemId;
	private String uid;
	private String extra;
	/**
	 * Sent as order_money in data and again as price in productInfo.
	 */
	private String money;
	/**
	 * Has no setter; toString overwrites it with a fresh sign on every call.
	 */
	private String sign;
	private String ucId;
	private String deviceid;
	private String nickname;
	private String yid;
	private String gameVersion;
	
	private String channel_version;
	private String game_type;
	private String game_extra;
	
	private String productName;
	private String currency;
	/**
	 * An int, so it is always sent, as 0 when never set. Unset String fields are left out, because
	 * org.json drops a key put with a null value.
	 */
	private int productType;
	private String playerId;  // 用户自定义角色id
	private String gameName;
	
	private String productDesc;
	
	private String productCount;
	private String gameBundleId;
	private String sdkType;
	private String sdkVersion;  // 版本信息
	private String paymentChannelVersion;
	private String channelItemCode;
	/**
	 * Nested as a JSON object under data.deviceInfo and left out when null.
	 */
	private JSONObject deviceInfo;
	
	
	@Override
	public String toString() {
		// Recomputes the sign first, so setOrderId must come before toString, and a later change
		// of order id is picked up by the next call.
		this.sign = getSignedString();
		JSONObject params = new JSONObject();
		JSONObject data = new JSONObject();
		JSONObject productInfo = new JSONObject();
		try {
			data.put("channel_code", channelCode);
			data.put("pr_channel_code", publishChannelCode);
			data.put("game_appkey", appKey);
			data.put("region_code", regionCode);
			data.put("orderid", orderId);
			data.put("item_code", itemId);
			data.put("uid", uid);
			data.put("ucuid", ucId);
			data.put("extra", extra);
			data.put("order_money", money);
			data.put("deviceid", deviceid);
			data.put("nickname", nickname);

			data.put("game_type", game_type);
			data.put("channel_version", channel_version);
			data.put("game_extra", game_extra);
			data.put("yid", yid);
			data.put("game_version", gameVersion); // 游戏版本
			data.put("gameName", gameName);
			data.put("playerId", playerId);
			data.put("gameBundleId", gameBundleId);
			data.put("sdkType", sdkType);
			data.put("sdkVersion", sdkVersion);
			data.put("paymentChannelVersion", paymentChannelVersion);
			
			// productInfo reuses itemId and money rather than separate fields, so product id and
			// price always match item_code and order_money.
			productInfo.put("productId", itemId);
			productInfo.put("productName", productName);
			productInfo.put("currency", currency);
			productInfo.put("productCount", productCount);
			productInfo.put("productDescription",productDesc);
			productInfo.put("productType", productType);
			productInfo.put("price", money);
			productInfo.put("channelItemCode", channelItemCode);
			
			
			data.put("productInfo", productInfo);
			data.put("deviceInfo", deviceInfo);

			params.put("data", data);
			params.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}

	/**
	 * The MD5 of "payment" followed by the order id; a null orderId is concatenated as the text
	 * "null".
	 */
	private String getSignedString() {
		String unsigned = "payment" + this.orderId;
		return YEncodeUtil.MD5Encode(unsigned);
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setUcId(String ucId) {
		this.ucId = ucId;
	}

	

	public void setGame_type(String game_type) {
		this.game_type = game_type;
	}

	public void setChannel_version(String channel_version) {
		this.channel_version = channel_version;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public void setPublishChannelCode(String publishChannelCode) {
		this.publishChannelCode = publishChannelCode;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setGame_extra(String game_extra) {
		this.game_extra = game_extra;
	}

	public void setYid(String yid) {
		this.yid = yid;
	}

	public void setGameVersion(String gameVersion) {
		this.gameVersion = gameVersion;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setProductType(int productType) {
		this.productType = productType;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getProductCount() {
		return productCount;
	}

	public void setProductCount(String productCount) {
		this.productCount = productCount;
	}

	public String getGameBundleId() {
		return gameBundleId;
	}

	public void setGameBundleId(String gameBundleId) {
		this.gameBundleId = gameBundleId;
	}

	public String getSdkType() {
		return sdkType;
	}

	public void setSdkType(String sdkType) {
		this.sdkType = sdkType;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public String getPaymentChannelVersion() {
		return paymentChannelVersion;
	}

	public void setPaymentChannelVersion(String paymentChannelVersion) {
		this.paymentChannelVersion = paymentChannelVersion;
	}

	public String getChannelItemCode() {
		return channelItemCode;
	}

	public void setChannelItemCode(String channelItemCode) {
		this.channelItemCode = channelItemCode;
	}

	public JSONObject getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(JSONObject deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

}
