/*
 * Holds the parameter names that requests put on the wire, as interface constants that any class
 * can read through the interface name. Within these files, the activation-code helper takes the
 * app-key and channel-code names for its query string, and order bodies take the order-id and
 * extra names for their JSON. The server matches these strings exactly, so the mixed snake_case
 * and camelCase spellings are not interchangeable.
 */
package com.drateno.android.sdk.ops;

/**
 * http公共字段
 */
public interface Yodo1HttpKeys {
    //网络参数键值
    String KEY_ERRORCODE = "error_code";  //错误码
    String KEY_data = "data";       //数据内容
    String KEY_uid = "uid";      //用户id
    String KEY_ucid = "ucuid";      //用户生成的唯一id
    String KEY_device_id ="device_id";  //设备id
    String KEY_deviceid = "deviceid";  //设备id 注意前个名称差个“_”，下划线
    String KEY_username = "username";   //用户名
    String KEY_password = "password";   //密码
    String KEY_token = "token";    //token
    String KEY_channel_code = "channel_code";   // 渠道码
    String KEY_channel_code_publish = "pr_channel_code";
    String KEY_game_appkey = "game_appkey";  //密钥
    String KEY_region_code = "region_code";  //国家码
    String KEY_region_group_code = "region_group_code"; //国家汇合码
    String KEY_order_money = "order_money";  //总额
    String KEY_nickname = "nickname";  //昵称
    String KEY_arg1 = "arg1";
    String KEY_arg2 = "arg2";
    String KEY_arg3 = "arg3";
    String KEY_sign = "sign";   //数据签名
    String KEY_PHONENUMBER = "phonenumber" ; // 手机号
    String KEY_verification_code = "verificationcode"; //验证码
    String KEY_AREA_CODE = "area_code";  //地区码
    String KEY_TYPE = "type";    // 类型
    String KEY_GAME_VERSION = "game_version";  //游戏版本号
    String KEY_yid = "yid";
    String KEY_idtype = "idtype";  //身份类型
    String KEY_idcode = "idcode";  //身份号码
    String KEY_name = "name";  //姓名
    String KEY_signintype = "signintype";
    String KEY_PLAYER_AGE = "age"; //年龄
    String KEY_PLAYTIME = "play_time"; //游戏时长
    String KEY_game_type ="game_type";
    String KEY_channel_version = "channel_version";
    /**
     * The order-id name is "orderid" with no underscore, unlike the snake_case names around it;
     * the order JSON built in OrderInfo uses this exact spelling.
     */
    String KEY_order_id ="orderid";  //订单id
    String KEY_item_code ="item_code"; //商品码
    String KEY_money ="money";  // 交易金额
    String KEY_extra = "extra"; //额外字段
    String KEY_game_extra = "game_extra";
    String KEY_IS_NEW_USER = "isnewuser";
    String KEY_IS_GUEST = "is_guest";
    /**
     * From here down the names are camelCase, so keys in this group cannot be swapped for
     * snake_case forms of the same words.
     */
    String KEY_game_bundle_id = "gameBundleId"; //游戏bundleId
    String KEY_sdk_type = "sdkType";  //sdk 类型
    String KEY_sdk_version = "sdkVersion"; //sdk 版本号
    String KEY_payment_channel_version = "paymentChannelVersion";
    String KEY_channel_item_code = "channelItemCode"; //渠道商品 id
    String KEY_user_id = "userId";
    String KEY_sensor_id = "distinctId";


}
