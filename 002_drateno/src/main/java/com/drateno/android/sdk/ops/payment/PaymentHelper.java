/*
 * Sends payment-order requests to the server and turns each reply into a callback result. The
 * requests cover delivery success and failure notices, local order sync, miss-order query and
 * sync, order status polling, order creation, status reports and order id generation. Each method
 * reads its endpoint URL from Yodo1OPSBuilder and builds a query string or JSON body. It signs
 * that with an MD5 of a fixed prefix plus an identifying value, then hands it to Yodo1HttpManage
 * with an anonymous listener. Callers learn the outcome only through the listener or callback they
 * pass in, and a null one is simply skipped.
 */
package com.drateno.android.sdk.ops.payment;

import android.text.TextUtils;

import com.drateno.android.sdk.base.Yodo1OpsCallback;
import com.drateno.android.sdk.base.Yodo1OpsCallback.ResultCode;
import com.drateno.android.sdk.kit.YEncodeUtil;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.net.HttpYodo1Listener;
import com.drateno.android.sdk.net.Yodo1HttpManage;
import com.drateno.android.sdk.net.Yodo1RequestListener;
import com.drateno.android.sdk.net.Yodo1SDKResponse;
import com.drateno.android.sdk.ops.Yodo1OPSBuilder;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentHelper {

	private static final String TAG = "[PaymentHelper] ";
	private PaymentHelper() {
	}

	/**
	 * Lazily created single instance; the class has no other fields, so no request method depends
	 * on an earlier call.
	 */
	private static PaymentHelper mInstance;

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static PaymentHelper getInstance() {
		if (mInstance == null) {
			mInstance = new PaymentHelper();
		}
		return mInstance;
	}

	/**
	 * 通知发货成功
	 * 
	 * @param orders
	 * @param callback
	 */
	public void netSendGoodsOver(List<String> orders,
			final Yodo1OpsCallback callback) {
		// A null or empty list fails at once with an empty message, and no request is sent.
		if (orders == null || orders.isEmpty()) {
			if (callback != null) {
				callback.onResult(ResultCode.Failed, "");
			}
			return;
		}
		// Joins the ids with commas and no trailing comma, e.g. [A, B, C] gives "A,B,C"; a single
		// id is kept as is.
		String orderids = "";
		for (int i = 0; i < orders.size(); i++) {
			if (i == orders.size() - 1) {
				orderids += orders.get(i);
			} else {
				orderids += orders.get(i) + ",";
			}
		}
		// The sign is the MD5 of "drateno" followed by the joined ids, so it covers exactly the
		// ids in the query.
		String keyString = "drateno" + orderids;
		String sign = YEncodeUtil.MD5Encode(keyString);
		String submitString = "orderids=" + orderids + "&sign=" + sign;
		// Sent as a GET: the URL is the send-goods endpoint, a question mark, then for example
		// orderids=A,B,C&sign=<md5>.
		submitString = Yodo1OPSBuilder.getInstance().getSendGoods() + "?"
				+ submitString;
		Yodo1HttpManage.getInstance().get(submitString,
				new Yodo1RequestListener() {
					@Override
					public void onYodo1RequestComplete(
							Yodo1SDKResponse responseObject) {
						// Success or failure follows only the transport result; the server message
						// is passed through either way.
						if (responseObject.isSuccess()) {
							if (callback != null) {
								callback.onResult(ResultCode.Success,
										responseObject.getMessage());
							}
						} else {
							if (callback != null) {
								callback.onResult(ResultCode.Failed,
										responseObject.getMessage());
							}
						}
					}
				});
	}

	/**
	 * 通知发货失败
	 * 
	 * @param orders
	 * @param callback
	 */
	public void netSendGoodsFail(List<String> orders,
			final Yodo1OpsCallback callback) {
		// Same empty-list rule and comma joining as netSendGoodsOver.
		if (orders == null || orders.isEmpty()) {
			if (callback != null) {
				callback.onResult(ResultCode.Failed, "");
			}
			return;
		}
		String orderids = "";
		for (int i = 0; i < orders.size(); i++) {
			if (i == orders.size() - 1) {
				orderids += orders.get(i);
			} else {
				orderids += orders.get(i) + ",";
			}
		}
		// Signed like netSendGoodsOver, but sent as a JSON POST body {data:{orderIds,
		// sourceType:"1"}, sign} instead of a query string.
		String keyString = "drateno" + orderids;
		String sign = YEncodeUtil.MD5Encode(keyString);
		JSONObject jsonObject = new JSONObject();
		JSONObject dataObj = new JSONObject();
		try {
			dataObj.put("orderIds", orderids);
			dataObj.put("sourceType", "1");
			jsonObject.put("data", dataObj);
			jsonObject.put("sign", sign);
		} catch (Exception e) {
			YLog.d(TAG, e);
		}
		String urls = Yodo1OPSBuilder.getInstance().getSendGoodsFail();
		Yodo1HttpManage.getInstance().post(urls, jsonObject.toString(),
				new Yodo1RequestListener() {
					@Override
					public void onYodo1RequestComplete(
							Yodo1SDKResponse responseObject) {
						if (responseObject.isSuccess()) {
							if (callback != null) {
								callback.onResult(ResultCode.Success,
										responseObject.getMessage());
							}
						} else {
							if (callback != null) {
								callback.onResult(ResultCode.Failed,
										responseObject.getMessage());
							}
						}
					}
				});
	}

	/**
	 * 向服务器同步本地订单状态
	 * 
	 * @param orderid
	 * @param jsonExtra
	 * @param listener
	 */
	public void netSubmitLocalOrder(final String orderid, String jsonExtra,
			final SyncPayResultListener listener) {
		// The sign is the MD5 of "drateno" plus the single order id. Extra is appended only when
		// non-empty, and it is URL-encoded because JSON text goes into a query string.
		String keyString = "drateno" + orderid;
		String sign = YEncodeUtil.MD5Encode(keyString);
		String submitString = "orderid=" + orderid + "&sign=" + sign;
		if (!TextUtils.isEmpty(jsonExtra)) {
			submitString += "&extra=";
			submitString += URLEncoder.encode(jsonExtra);
		}
		String subOrderUrl = Yodo1OPSBuilder.getInstance()
				.getSubmitLocalOrder();
		subOrderUrl += "?" + submitString;
		Yodo1HttpManage.getInstance().get(subOrderUrl,
				new Yodo1RequestListener() {
					@Override
					public void onYodo1RequestComplete(
							Yodo1SDKResponse responseObject) {
						// A transport success is still split by error_code in the body. 0 stops
						// polling as successful; anything else, including -1 when the body is not
						// JSON, stops it as failed.
						String resMsg = responseObject.getResponseString();
						int errorCode = -1;
						if (responseObject.isSuccess()) {
							errorCode = getErrorCode(resMsg);
							String msg = "ClientCallBackMsg: orderId"
									+ orderid + " errorCode:" + errorCode;
							if (errorCode == 0) {
								if (listener != null) {
									listener.callBack(
											QueryResult.STOP_LOOP_SUCCESSFUL,
											msg);
								}
							} else {
								if (listener != null) {
									listener.callBack(
											QueryResult.STOP_LOOP_FAILED, msg);
								}
							}
						} else {
							// A transport failure replaces the body with a fixed message and
							// reports NET_ERROR, leaving any retry to the caller.
							resMsg = "netSubmitLocalOrder, network error";
							YLog.e(resMsg);
							if (listener != null) {
								listener.callBack(QueryResult.NET_ERROR, resMsg);
							}
						}
					}
				});
	}

	/**
	* 向服务器请求补单的订单
	* @param uid 玩家的Id
	* @param gameKey
	* @param regionKey
	* @param channelCode
	* @param listener 回调接口
	**/	
	public void queryMissOrdersV2(String uid, String gameKey, String regionKey, String channelCode, final QeryMissOrderResultListener listener){
		// Unlike the drateno-signed calls, this one signs with the MD5 of "payment" plus the uid.
		String url = Yodo1OPSBuilder.getInstance().queryMissOrdersV2();
		JSONObject jsonObject = new JSONObject();
		JSONObject dataObj = new JSONObject();
		try {
			dataObj.put("uid", uid);
			dataObj.put("gameAppkey", gameKey);
			dataObj.put("regionCode", regionKey);
			dataObj.put("channelCode", channelCode);
			jsonObject.put("sign", YEncodeUtil.MD5Encode("payment" + uid));
			jsonObject.put("data", dataObj);
		} catch (Exception e) {
			YLog.d(TAG, e);
		}
		Yodo1HttpManage.getInstance().post(url, jsonObject, new HttpYodo1Listener() {
			@Override
			public void onSuccess(int errorCode, String message,
					JSONObject response) {
				// The reply's data must be an array of objects, each holding productId and
				// orderId. A missing key or wrong type throws, and the failure goes to onFail with
				// the server's code and message.
				try {
					QueryMissOrders queryResult = new QueryMissOrders();
					List<QueryMissOrders.MissOrder> missOrders = new ArrayList<>();
					queryResult.setError_code(errorCode);
					queryResult.setError(message);
					
					JSONArray data = response.getJSONArray("data");
					YLog.d(TAG, "missordersV2 length:" + data.length());
					for (int i = 0; i < data.length(); i++) {
						QueryMissOrders.MissOrder missOrder = new QueryMissOrders.MissOrder();
						JSONObject orderObj = (JSONObject) data.get(i);
						missOrder.setProductId(orderObj.getString("productId"));
						missOrder.setOrderId(orderObj.getString("orderId"));
						missOrders.add(missOrder);
					}
					queryResult.setData(missOrders);
					if (listener != null) {
						listener.onSuccess(errorCode, message, queryResult);
					}
				} catch (Exception e) {
					YLog.d(TAG, e);
					if (listener != null) {
						listener.onFail(errorCode, message);
					}
				}
			}
			
			@Override
			public void onFailure(int errorCode, String message) {
				if (listener != null) {
					listener.onFail(errorCode, message);
				}
			}
		});
	}
	
	/**
	* 向SDK服务器同步订单状态
	*
	* @param missOrderIds 需要查询的订单id集合
	* @param listener 回调接口
	**/
	public void syncOrderStatusForSdk(String[] missOrderIds, final SyncMissOrdersCallBack listener) {
		
		String url = Yodo1OPSBuilder.getInstance().syncOrderStatusFromUnity();
		JSONObject jsonObject = new JSONObject();
		JSONObject dataObj = new JSONObject();
		JSONArray orderArray = new JSONArray();
		// The millisecond timestamp goes into data and also into the sign, the MD5 of "payment"
		// plus the same number, so both must come from this one value.
		long timestamp = System.currentTimeMillis();
		try {
			dataObj.put("timestamp", String.valueOf(timestamp));
			// Order ids are sent as a JSON array, not comma-joined.
			for (String orderId : missOrderIds) {
				orderArray.put(orderId);
			}
			dataObj.put("orderIds", orderArray);
			jsonObject.put("sign", YEncodeUtil.MD5Encode("payment" + timestamp));
			jsonObject.put("data", dataObj);
		} catch (Exception e) {
			YLog.d(TAG, e);
		}
		Yodo1HttpManage.getInstance().post(url, jsonObject, new HttpYodo1Listener() {
			@Override
			public void onSuccess(int errorCode, String message,
					JSONObject response) {
				try {
					SyncMissOrdersResponse syncResponse = new SyncMissOrdersResponse();
					SyncMissOrdersResponse.DataPairs dataPairs = new SyncMissOrdersResponse.DataPairs();
					syncResponse.setData(dataPairs);
					// The two lists are attached to dataPairs before they are filled; filling them
					// afterwards still shows in the response because the same list objects are
					// held.
					List<String> notExitList = new ArrayList<>();
					List<String> notpaysList = new ArrayList<>();
					dataPairs.setNotExistOrders(notExitList);
					dataPairs.setNotPayOrders(notpaysList);
					syncResponse.setError_code(errorCode);
					syncResponse.setError(message);
					
					// data must hold both notExistOrders and notPayOrders as arrays of strings;
					// otherwise the lookup or cast throws and onFail is called.
					JSONObject data = response.getJSONObject("data");
					JSONArray notExits = data.getJSONArray("notExistOrders");
					JSONArray notpays = data.getJSONArray("notPayOrders");
					YLog.d(TAG, "missordersV2 length:" + data.length());
					for (int i = 0; i < notExits.length(); i++) {
						String orderObj = (String) notExits.get(i);
						notExitList.add(orderObj);
					}
					for (int i = 0; i < notpays.length(); i++) {
						String orderObj = (String)notpays.get(i);
						notpaysList.add(orderObj);
					}
					if (listener != null) {
						listener.onSuccess(errorCode, message, syncResponse);
					}
				} catch (Exception e) {
					YLog.d(TAG, e);
					if (listener != null) {
						listener.onFail(errorCode, message);
					}
				}
			}
			
			@Override
			public void onFailure(int errorCode, String message) {
				if (listener != null) {
					listener.onFail(errorCode, message);
				}
			}
		});
	}

	/**
	 * Forwards to the SyncPayResultListener overload with no extra string.
	 */
	@Deprecated
	public void netQueryPayResult(final String orderId,
			final SyncPayResultListener listener) {
		netQueryPayResult(orderId, null, listener);
	}

	/**
	 * 向服务端发送订单查询请求，查询订单的状态
	 * @param orderId
	 * @param extraString
	 * @param listener
	**/
	public void netQueryPayResult(String orderId, String extraString, HttpYodo1Listener listener){
		// Builds the body with OrderInfo.getPostBody and hands the caller's listener straight to
		// the HTTP layer, so no result mapping happens here.
		OrderInfo orderInfo = new OrderInfo(orderId, extraString);
		Yodo1HttpManage.getInstance().post(Yodo1OPSBuilder.getInstance().getQueryOrderStatus(), orderInfo.getPostBody(), listener);
	}
	
	/**
	 * 向服务器请求订单状态
	 * 
	 * @param orderId
	 * @param extraString
	 * @param listener
	 */
	public void netQueryPayResult(final String orderId, String extraString, final SyncPayResultListener listener) {
		OrderInfo orderInfo = new OrderInfo(orderId, extraString);
		// Uses OrderInfo.getSubmitString as the body, then maps the reply to a polling decision.
		String submitString = orderInfo.getSubmitString();
		String queryUrls = Yodo1OPSBuilder.getInstance().getQueryOrderStatus();
		Yodo1HttpManage.getInstance().post(queryUrls, submitString, new Yodo1RequestListener() {
			@Override
			public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
				String ClientCallBackMsg = responseObject.getResponseString();
				int errorCode = -1;
				int statusCode = -1;
				if (responseObject.isSuccess()) {
					errorCode = getErrorCode(ClientCallBackMsg);
					statusCode = getStatusCode(ClientCallBackMsg);
					// error_code 10 stops polling with an unknown result; error_code 0 is then
					// split by status; any other code stops polling as failed.
					if (errorCode == 10) {
						listener.callBack(QueryResult.STOP_LOOP_UNKNOWN, ClientCallBackMsg);
					} else if (errorCode == 0) {
						// status 0, which optInt also gives when status is absent, keeps polling;
						// 2 stops as failed; every other value, such as 1, stops as successful.
						switch (statusCode) {
						case 0: // Unknown
							if (listener != null) {
								listener.callBack(QueryResult.CONTINUE_LOOP_UNKNOWN, ClientCallBackMsg);
							}
							break;
						case 2: // Failed
							if (listener != null) {
								listener.callBack(QueryResult.STOP_LOOP_FAILED, ClientCallBackMsg);
							}
							break;
						default:
							if (listener != null) {
								listener.callBack(QueryResult.STOP_LOOP_SUCCESSFUL, ClientCallBackMsg);
							}
							break;
						}

					} else {
						listener.callBack(QueryResult.STOP_LOOP_FAILED, ClientCallBackMsg);
					}
				} else {
					// A transport failure reports NET_ERROR with a fixed message in place of the
					// body.
					ClientCallBackMsg = "queryOrder, network error";
					YLog.e(ClientCallBackMsg);
					if (listener != null) {
						listener.callBack(QueryResult.NET_ERROR, ClientCallBackMsg);
					}
				}
			}
		});
	}



	/**
	 * 向服务器请求创建订单
	 * 
	 * @param request
	 * @param callback
	 */
	public void netCreateOrder(RequestCreateOrder request, final Yodo1OpsCallback callback) {
		String createOrderUrl = Yodo1OPSBuilder.getInstance().getCreateOrder();
		// The body is RequestCreateOrder.toString(), which also computes its sign.
		Yodo1HttpManage.getInstance().post(createOrderUrl, request.toString(), new Yodo1RequestListener() {
			@Override
			public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
				String resMsg = responseObject.getResponseString();
				// Success needs both a transport success and error_code 0; the raw response text
				// is returned in every case, e.g. {"error_code":3} gives Failed with that text.
				if (responseObject.isSuccess()) {
					int errorCode = getErrorCode(resMsg);
					if (errorCode == 0) {
						if (callback != null) {
							callback.onResult(ResultCode.Success, resMsg);
						}
					} else {
						if (callback != null) {
							callback.onResult(ResultCode.Failed, resMsg);
						}
					}
				} else {
					if (callback != null) {
						callback.onResult(ResultCode.Failed, resMsg);
					}
				}
			}
		});
	}

	/**
	 * 向服务器上报订单状态
	 * 
	 * @param request
	 * @param callback
	 */
	public void reportOrderStatus(ReportOrderBean request,
			final Yodo1OpsCallback callback) {
		// The HTTP layer decides success or failure and supplies the message; the response body
		// itself is not read.
		Yodo1HttpManage.getInstance().post(
				Yodo1OPSBuilder.getInstance().getReportOrderStatus(),
				request.toJSONString(), new HttpYodo1Listener() {
					@Override
					public void onSuccess(int errorCode, String message,
							JSONObject response) {
						if (callback != null) {
							callback.onResult(ResultCode.Success, message);
						}
					}

					@Override
					public void onFailure(int errorCode, String message) {
						if (callback != null) {
							callback.onResult(ResultCode.Failed, message);
						}
					}
				});
	}

	/**
	 * 向服务器请求生成订单号
	 * 
	 * @param request
	 * @param callback
	 */
	public void generatOrderId(GeneratorOrderBean request,
			final Yodo1OpsCallback callback) {
		// On success the whole response JSON is returned as a string, so the caller extracts the
		// generated order id from it.
		Yodo1HttpManage.getInstance().post(
				Yodo1OPSBuilder.getInstance().getGeneratorOrderId(),
				request.toJSONString(), new HttpYodo1Listener() {
					@Override
					public void onSuccess(int errorCode, String message,
							JSONObject response) {
						if (callback != null) {
							callback.onResult(ResultCode.Success,
									response.toString());
						}
					}

					@Override
					public void onFailure(int errorCode, String message) {
						if (callback != null) {
							callback.onResult(ResultCode.Failed, message);
						}
					}
				});
	}

	/**
	 * Returns -1 when the text is null or not a JSON object. Otherwise it uses optInt, which
	 * yields 0 when error_code is missing or not a number, so "{}" counts as error_code 0.
	 */
	private int getErrorCode(String resMsg) {
		int code = -1;
		JSONObject jsonObj = null;
		try {
			if (resMsg != null) {
				jsonObj = new JSONObject(resMsg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonObj != null) {
			code = jsonObj.optInt("error_code");
		}
		return code;
	}

	/**
	 * Parses like getErrorCode but reads status; a parsed body with no status gives 0.
	 */
	private int getStatusCode(String resMsg) {
		int code = -1;
		JSONObject jsonObj = null;
		try {
			if (resMsg != null) {
				jsonObj = new JSONObject(resMsg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonObj != null) {
			code = jsonObj.optInt("status");
		}
		return code;
	}

}
