/*
 * Integer tags that mark which kind of request or reply a message between the Unity side and
 * Android belongs to, grouped by range: 3000s for account actions, 2000s for payment, 4001 for
 * share, 6001, 7001, and the 8000s for the private leaderboard.
 */
package com.drateno.android.sdk.unity;

/** UnitySDK 统一标记类  */
public class UnityFlag {

    public static final int FLAG_LOGIN                 = 3001;// 登陆请求
    public static final int FLAG_LOGOUT                = 3002;// 注销请求request
    public static final int FLAG_CHANGE_ACCOUNT        = 3003;// 切换账号请求
    public static final int FLAG_CHANGE_REGIST         = 3004;// 用户未登录回调

    /**
     * The payment bridge writes these 2000-range values into the resulType field of each JSON
     * reply, so one Unity callback can tell the replies apart.
     */
    public static final int FLAG_PAY                 = 2001;// 支付请求request
    public static final int FLAG_RESTORE_PRODUCT     = 2002;// 恢复支付request
    public static final int FLAG_QUERY_PRODUCT       = 2003;// 查询Uniform product request
    public static final int FLAG_VERIFY_PRODUCT      = 2004;// 二次验证request
    public static final int FLAG_MISS_ORDER          = 2005;// 补单产品request
    public static final int FLAG_QUERYSUBSCRIPTIONS           = 2006;// 查询订阅信息
    public static final int FALG_SENDGOODS                    = 2013;// 补单
    public static final int FALG_SENDGOODSFAIL                = 2014;// 补单失败

    public static final int FLAG_SHARE                = 4001;// 分享

    public static final int FLAG_CLOUD                 = 6001;

    public static final int FLAG_VERIFY                = 7001;// 模拟验证


    /** 私有排行榜 */
    public static final int FLAG_PRIVATE                 = 8001;//私有排行榜
    public static final int FLAG_PRIVATE_UPDATE                 = 8002;//私有排行榜更新

}
