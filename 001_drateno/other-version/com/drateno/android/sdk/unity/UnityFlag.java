/*
 * Declares the integer result-type codes, grouped by thousands: 2xxx payment, 3xxx user center,
 * 4xxx sharing, 5xxx recording, 6xxx cloud storage, 7xxx verification, and 8xxx. UnitySend keeps
 * one shared target object name and method name in static fields.
 */
package com.drateno.android.sdk.unity;

import android.text.TextUtils;

public interface UnityFlag {
	/**
	 * 支付回调
	 */
	// 支付
	int FLAG_PAY = 2001;
	// 还原已购项目
	int FLAG_RESTORE_PRODUCT = 2002;
	// 批量询价
	int FLAG_QUERY_PRODUCT = 2003;
	// 验证已购项目
	int FLAG_VERIFY_PRODUCT = 2004;
	// 补单
	int FLAG_MISS_ORDER = 2005;
	//查询订阅
	int FLAG_QUERYSUBSCRIPTIONS = 2006;
	//发货
	int FALG_SENDGOODS = 2013;
	//发货失败
	int FALG_SENDGOODSFAIL = 2014;
	
	/**
	 * 分享回调
	 */
	int FLAG_SHARE = 4001;
	/**
	 * 分享链接回调
	 */
	int FLAG_SHARE_Link = 4002;
	
	/**
	 * 云存储回调
	 */
	//云存储
	int FLAG_CLOUD = 6001;
	
	/**
	 * 验证回调
	 */
	int FLAG_VERIFY = 7001;
	
	/**
	 * 用户中心回调
	 */
	//退出
	int FLAG_EXIT = 3000;
	//登陆
	int FLAG_LOGIN = 3001;
	//登出
	int FLAG_LOGOUT = 3002;
	//切换账号
	int FLAG_CHANGE_ACCOUNT = 3003;
	//账号注册
	int FLAG_CHANGE_REGIST = 3004;
	int FALG_CHANGE_ACHIEVE = 3005;
	
	/**
	 * 录屏回调
	 */
	// 录屏组件初始化
	int FLAG_RECORD_INIT = 5001;
	// 录屏
	int FLAG_RECORD_START = 5002;
	// 录屏停止
	int FLAG_RECORD_STOP = 5003;
	// 录屏分享
	int FLAG_RECORD_SHOW = 5004;
	
    int FLAG_PRIVATE = 8001;
    int FLAG_PRIVATE_UPDATE = 8002;
    
	/**
	 * Both fields are static and start null, so every caller sees the last non-empty values that
	 * were set.
	 */
	public static class UnitySend {
		public static String obj;
		public static String mth;

		/**
		 * A null or empty argument is ignored and the previous target is kept; setMethodName
		 * follows the same rule.
		 */
		public static void setObjectName(String target) {
			if(!TextUtils.isEmpty(target)) {
				obj = target;
			}
		}

		public static void setMethodName(String method) {
			if(!TextUtils.isEmpty(method)) {
				mth = method;
			}
		}

		public static String getObject() {
			return obj;
		}

		public static String getMethod() {
			return mth;
		}
	}
}
