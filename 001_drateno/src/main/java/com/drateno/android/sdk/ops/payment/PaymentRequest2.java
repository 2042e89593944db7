/*
 * Collects the fields of a payment request through setters and turns them into the signed JSON
 * body that PaymentHelper.submitPayment posts. toString is the serializer: it computes the sign
 * from orderId, puts the flat fields under data and groups the product fields under
 * data.productInfo. Everything is then wrapped as {data, sign}. There are no getters, so toString
 * is the only way the values leave the object.
 */
package com.drateno.android.sdk.ops.payment;

import com.drateno.android.sdk.kit.YEncodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRequest2 {

    /**
     * 渠道代码
     */
    private String channelCode;

    /**
     * 渠道转接码
     */
    private String prChannelCode;

    private String gameAppkey;

    /**
     * 游戏版本号
     */
    private String gameVersion;

    /**
     * 区域代码
     */
    private String regionCode;

    /**
     * 游戏订单号
     */
    private String orderId;

    /**
     * Drateno 用于用户识别的ID
     */
    private String uid;

    /**
     * 支付道具码
     */
    private String itemCode;

    /**
     * 订单金额
     */
    private String orderMoney;

    /**
     * 设备ID
     */
    private String deviceId;

    /**
     * 用户在app里的昵称
     */
    private String nickname;

    /**
     * 游戏分类标志
     */
    private String gameType;

    /**
     * 渠道版本号
     */
    private String channelVersion;

    private String yid;

    /**
     * Sent as the plain string value of data.extra; unlike OrderStatusReport, it is not parsed as
     * JSON here.
     */
    private String extra;

    /**
     * ucuid
     */
    private String gameExtra;

    /**
     * 签名，"payment" + orderId 的MD5
     */
    private String sign;

    /**
     * playerId 游戏内 用户id
     */
    private String playerId;

    /**
     * 游戏名称
     */
    private String gameName;

    /**
     * 商品名称
     */
    private String productName;

    /**
     * 商品描述
     */
    private String productDescription;

    /**
     * 商品数量
     */
    private String productCount;

    /**
     * 货币
     */
    private String currency;

    /**
     * 商品类型
     */
    private int productType;

    /**
     * 游戏BundleId
     */
    private String gameBundleId;

    /**
     * sdk 类型
     */
    private String sdkType;

    /**
     * sdk 版本
     */
    private String sdkVersion;

    /**
     * 游戏扩展信息
     */
    private String paymentChannelVersionExtra;
    /**
     * 支付渠道版本号
     */
    private String paymentChannelVersion;

    /**
     * 渠道商品码
     */
    private String channelItemCode;

    /**
     * 设备信息
     */
    private JSONObject deviceInfo;

    public PaymentRequest2() {
    }

    /**
     * Depends only on orderId, so the sign changes whenever setOrderId does.
     */
    private String computeSign() {
        return YEncodeUtil.MD5Encode("payment" + orderId);
    }

    @Override
    public String toString() {
        // The sign field is overwritten on every call to match the orderId current at
        // serialization, so orderId must be set before this runs.
        sign = computeSign();
        JSONObject objDataJson = new JSONObject();
        JSONObject objectJSON = new JSONObject();
        JSONObject objProductInfo = new JSONObject();
        try {
            // org.json drops a key when put gets a null value, so unset string fields and a null
            // deviceInfo are simply absent from the body.
            objDataJson.put("channel_code", channelCode);
            objDataJson.put("pr_channel_code", prChannelCode);
            objDataJson.put("game_appkey", gameAppkey);
            objDataJson.put("region_code", regionCode);
            objDataJson.put("orderid", orderId);
            objDataJson.put("item_code", itemCode);
            objDataJson.put("uid", uid);
            // The names cross over here. The field named gameExtra holds the ucuid set through
            // setUcuid, while game_extra below comes from paymentChannelVersionExtra, set through
            // setGameExtra.
            objDataJson.put("ucuid", gameExtra);
            objDataJson.put("extra", extra);
            objDataJson.put("order_money", orderMoney);
            objDataJson.put("deviceid", deviceId);
            objDataJson.put("nickname", nickname);
            objDataJson.put("game_type", gameType);
            objDataJson.put("channel_version", channelVersion);
            objDataJson.put("game_extra", paymentChannelVersionExtra);
            objDataJson.put("yid", yid);
            objDataJson.put("game_version", gameVersion);
            objDataJson.put("gameName", gameName);
            objDataJson.put("playerId", playerId);
            objDataJson.put("gameBundleId", gameBundleId);
            objDataJson.put("sdkType", sdkType);
            objDataJson.put("sdkVersion", sdkVersion);
            objDataJson.put("paymentChannelVersion", paymentChannelVersion);
            // itemCode and orderMoney are each sent twice: at the top level as item_code and
            // order_money, and inside productInfo as productId and price.
            objProductInfo.put("productId", itemCode);
            objProductInfo.put("productName", productName);
            objProductInfo.put("currency", currency);
            objProductInfo.put("productCount", this.productCount);
            objProductInfo.put("productDescription", this.productDescription);
            // productType is an int, so it is always present and is 0 when never set.
            objProductInfo.put("productType", this.productType);
            objProductInfo.put("price", orderMoney);
            objProductInfo.put("channelItemCode", channelItemCode);

            objDataJson.put("productInfo", objProductInfo);
            objDataJson.put("deviceInfo", deviceInfo);
            objectJSON.put("data", objDataJson);
            objectJSON.put("sign", sign);
        } catch (JSONException e) {
            // On a JSONException the partly built object is still returned, lacking data or sign
            // if the error came before they were added.
            e.printStackTrace();
        }
        return objectJSON.toString();
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Stores into the gameExtra field, which toString sends under the key ucuid.
     */
    public void setUcuid(String gameExtra) {
        this.gameExtra = gameExtra;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public void setChannelVersion(String channelVersion) {
        this.channelVersion = channelVersion;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    /**
     * Also the only input to the sign, so it must be set before toString.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Feeds both item_code and productInfo.productId.
     */
    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    /**
     * Feeds both order_money and productInfo.price, as a string.
     */
    public void setOrderMoney(String orderMoney) {
        this.orderMoney = orderMoney;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setGameAppkey(String gameAppkey) {
        this.gameAppkey = gameAppkey;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setPrChannelCode(String prChannelCode) {
        this.prChannelCode = prChannelCode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Stores into paymentChannelVersionExtra, which is sent as game_extra, not into the gameExtra
     * field.
     */
    public void setGameExtra(String paymentChannelVersionExtra) {
        this.paymentChannelVersionExtra = paymentChannelVersionExtra;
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

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public void setProductCount(String productCount) {this.productCount = productCount;}

    public void setGameBundleId(String gameBundleId) {
        this.gameBundleId = gameBundleId;
    }

    public void setSdkType(String sdkType) {
        this.sdkType = sdkType;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setPaymentChannelVersion(String paymentChannelVersion) {
        this.paymentChannelVersion = paymentChannelVersion;
    }

    public void setChannelItemCode(String channelItemCode) {
        this.channelItemCode = channelItemCode;
    }

    /**
     * Nested whole under data.deviceInfo. The object is held by reference, so changes made to it
     * before toString show up in the body.
     */
    public void setDeviceInfo(JSONObject deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
