/*
 * Bridges Unity purchase requests to Yodo1Purchase and returns each result to Unity as a JSON
 * string through UnityYodo1SDK.unitySendMessage. Requests that take a game object and callback
 * name store them in two static fields. The single listener registered by init() reads those
 * fields for every reply, so each reply goes to the most recently stored target, and overlapping
 * requests with different targets overwrite each other. init() must run before results can reach
 * Unity. Every reply carries a resulType value from UnityFlag so the receiver can tell which
 * request it answers.
 */
package com.drateno.android.sdk.unity;

import android.text.TextUtils;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.callback.Yodo1PurchaseListener;
import com.drateno.android.sdk.constants.PayType;
import com.drateno.android.sdk.constants.ProductData;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.open.Yodo1Purchase;
import com.drateno.bridge.interfaces.Yodo1PaymentInterface;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Unity bridge for payment: UnityYodo1Payment */
public class UnityYodo1Payment implements Yodo1PaymentInterface {
	
	private static final String TAG = "[UnityYodo1Payment]";
    /**
     * Static and shared by all instances and by the listener in init(); the sendGoods and
     * sendGoodsFail methods do not set them, so their replies go to whatever target an earlier
     * request left here.
     */
    private static String gameObjcetName = null;
    private static String callbackName   = null;
    
    @Override
    public void purchase(String productId, String gameObjcet, String callback) {
		// The shorter overloads fill in a discount of 0.0 and a null extra and delegate to the
		// five-argument form.
		purchase(productId, 0.0, null, gameObjcet, callback);
    }

    @Override
    public void purchase(String productId, double discount, String gameObjcet, String callback) {
		purchase(productId, discount,null, gameObjcet, callback);
    }
    
    @Override
    public void purchase(String productId, String extra, String gameObjcet, String callback) {
		purchase(productId, 0.0, extra, gameObjcet, callback);
	}

    @Override
    public void purchase(String productId, double discount, String extra, String gameObjcet, String callback) {
    	YLog.d(TAG, "purchase ...");
    	// The target is stored before the activity check, so with no activity the stored target
    	// still changes but no purchase starts and no reply is sent.
    	gameObjcetName = gameObjcet;
    	callbackName = callback;
    	if (Yodo1Builder.getInstance().getActivity() != null) {
    		try{
				Yodo1Purchase.pay(Yodo1Builder.getInstance().getActivity(), productId, discount, extra);
			}catch (Exception e){
				YLog.d(TAG,e);
				// An exception thrown by pay is answered at once with resultCode 0, which
				// convertPayResultToJsonStr turns into code 2, plus an empty orderId and payType
				// 3.
				UnityYodo1SDK.unitySendMessage(gameObjcetName,callbackName,convertPayResultToJsonStr(0,null,"",3));
			}
		}
    }

    @Override
    public void requestProductsData(String gameObjcet, String callback) {
    	YLog.d(TAG, "requestProductsData ...");
    	gameObjcetName = gameObjcet;
    	callbackName = callback;
    	if (Yodo1Builder.getInstance().getActivity() != null) {
			Yodo1Purchase.queryProducts(Yodo1Builder.getInstance().getActivity());
    	}
    }

    @Override
    public void requestProductsDataById(String productId, String gameObjcet, String callback) {
        YLog.d(TAG, "requestProductsDataById ...");
        gameObjcetName = gameObjcet;
        callbackName = callback;
        if (Yodo1Builder.getInstance().getActivity() != null) {
            Yodo1Purchase.queryProductsById(Yodo1Builder.getInstance().getActivity(), productId);
        }
    }

    @Override
    public void queryMissOrder(String gameObjcet, String callback) {
        YLog.d(TAG, "queryMissOrder ...");
        gameObjcetName = gameObjcet;
        callbackName = callback;
        if (Yodo1Builder.getInstance().getActivity() != null) {
			Yodo1Purchase.queryMissOrder(Yodo1Builder.getInstance().getActivity());
        }
    }

    @Override
    public void sendGoods(String[] orders) {
        YLog.d(TAG, "sendGoods ...");
        if (Yodo1Builder.getInstance().getActivity() != null) {
            Yodo1Purchase.sendGoods(orders);
        }
    }

    @Override
    public void sendGoods(String orders) {
        YLog.d(TAG, "sendGoods ...");
        if (Yodo1Builder.getInstance().getActivity() != null) {
            // A single order string is wrapped in a one-element array so both overloads reach the
            // same call.
            Yodo1Purchase.sendGoods(new String[]{orders});
        }
    }

    @Override
    public void sendGoodsFail(String[] orders) {
        YLog.d(TAG, "sendGoods ...");
        if (Yodo1Builder.getInstance().getActivity() != null) {
            Yodo1Purchase.sendGoodsFail(orders);
        }
    }
    @Override
    public void sendGoodsFail(String orders) {
        YLog.d(TAG, "sendGoods ...");
        if (Yodo1Builder.getInstance().getActivity() != null) {
            Yodo1Purchase.sendGoodsFail(new String[]{orders});
        }
    }

    @Override
    public void querySubscriptions(String gameObjcet, String callback) {
        YLog.d(TAG, "querySubscriptions ...");
        gameObjcetName = gameObjcet;
        callbackName = callback;
        // Unlike the calls above, this method and the two below call Yodo1Purchase without
        // checking that an activity is present.
        Yodo1Purchase.querySubscriptions(Yodo1Builder.getInstance().getActivity());
    }

    @Override
    public void restorePurchases(String gameObjcetName, String callbackName) {
        YLog.d(TAG, "restorePurchases ...");
        // The parameters share the static fields' names, so the class name is needed to assign the
        // fields rather than the parameters.
        UnityYodo1Payment.gameObjcetName = gameObjcetName;
        UnityYodo1Payment.callbackName = callbackName;
        Yodo1Purchase.restoreProduct(Yodo1Builder.getInstance().getActivity());
    }

    @Override
    public void verifyPurchases(String gameObjcetName, String callbackName) {
        YLog.d(TAG, "verifyPurchases ...");
        UnityYodo1Payment.gameObjcetName = gameObjcetName;
        UnityYodo1Payment.callbackName = callbackName;
        Yodo1Purchase.inAppVerify(Yodo1Builder.getInstance().getActivity());
    }

    // 支付结果
    private static String convertPayResultToJsonStr(int resultCode,ProductData productData,String orderId,int payType) {

        // codes 0 and 2 are swapped for the Unity side
        int code = -1;
        // For example resultCode 0 becomes code 2, 2 becomes 0, and 1 or 3 pass through unchanged;
        // the initial -1 is always replaced.
        if(resultCode == 0){
            code = 2;
        }else if(resultCode == 2){
            code = 0;
        }else{
            code = resultCode;
        }
        String ret = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("resulType",UnityFlag.FLAG_PAY);
            obj.put("code", code);
            obj.put("orderId", orderId);
            obj.put("payType", payType);
            // With null productData the reply has only resulType, code, orderId and payType.
            if(productData != null){
                obj.put("uniformProductId", productData.getProductId());
                if(!TextUtils.isEmpty(productData.getExtras())){
                    // Extras must parse as a JSON object; if they do not, the JSONException skips
                    // the toString call and the method returns an empty string.
                    JSONObject extra = new JSONObject(productData.getExtras());
                    extra.put("currency", productData.getCurrency());
                    obj.put("extra", extra);
                }
            }
            ret = obj.toString();
        } catch (JSONException e) {
            YLog.d(TAG,e);
        }
        return ret;
    }

    // 查询结果
    private static String convertRestoreResultToJsonStr(int flag, int resultCode, List<ProductData> product) {

        // A null or empty list returns an empty string with no code, so a reply with no products
        // carries neither its code nor its flag.
        if(product == null || product.size() == 0) return "";

        String ret = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("resulType",flag);
            obj.put("code", resultCode);
            // Only code 1 adds the data array, built from each product's getJson(); other codes
            // send just resulType and code.
            if(resultCode == 1){
                JSONArray jsonArr = new JSONArray();
                for(ProductData item : product){
                    jsonArr.put(item.getJson());
                }
                obj.put("data", jsonArr);
            }
            ret = obj.toString();
        } catch (JSONException e) {
            YLog.d(TAG,e);
        }
        return ret;
    }

    // 查询订阅
    private static String convertQuerySubscriptionsToJsonStr(int flag, int resultCode, List<ProductData> subscriptions) {

        String ret = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("resulType",flag);
            obj.put("code", resultCode);
            // When resultCode is 1 the subscriptions list must be non-null, since the loop reads
            // it directly and there is no empty check as in the restore converter.
            if(resultCode == 1){
                JSONArray jsonArr = new JSONArray();
                for(ProductData item : subscriptions){
                    JSONObject data = new JSONObject();
                    data.put("orderId",item.getOrderId());
                    data.put("uniformProductId", item.getProductId());
                    data.put("channelProductId", item.getChannelFid());
                    data.put("expiresTime", item.getexpiresTime());
                    data.put("purchase_date_ms", item.getPaytime());
                    data.put("autoRenewing", item.isAutoRenewing());
                    jsonArr.put(data);
                }
                obj.put("data", jsonArr);
                // serverTime is the device clock at conversion time, not the serverTime value the
                // listener receives.
                obj.put("serverTime", System.currentTimeMillis());
            }
            ret = obj.toString();
        } catch (JSONException e) {
            YLog.d(TAG,e);
        }
        return ret;
    }

    private static String convertResponseStatusToJsonStr(int falgSendgoods, int code,String message){
        String ret = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("resulType",falgSendgoods);
            obj.put("code", code);
            // org.json drops a key put with a null value, so a null message leaves the error field
            // out.
            obj.put("error",message);
            ret = obj.toString();
        } catch (JSONException e) {
            YLog.d(TAG,e);
        }
        return ret;
    }

    /**
     * Registers one listener for all purchase results; it holds no target of its own and reads the
     * static fields at the moment each result arrives.
     */
    public static void init() {
        Yodo1Purchase.init(new Yodo1PurchaseListener() {
            @Override
            public void purchased(int code,String orderId, ProductData productData, PayType payType) {
            	// A null payType is sent as 3, the same value the exception path in purchase uses.
            	UnityYodo1SDK.unitySendMessage(gameObjcetName, callbackName, convertPayResultToJsonStr(code,productData,orderId,payType != null ? payType.val():3));
            }

            @Override
            public void queryProductInfo(int code, List<ProductData> products) {
                // Product query, restore, missed-order and verify results share one converter and
                // differ only in the flag they pass.
                UnityYodo1SDK.unitySendMessage(gameObjcetName, callbackName, convertRestoreResultToJsonStr(UnityFlag.FLAG_QUERY_PRODUCT,code,products));
            }

            @Override
            public void restorePurchased(int code, List<ProductData> products) {
            	UnityYodo1SDK.unitySendMessage(gameObjcetName, callbackName, convertRestoreResultToJsonStr(UnityFlag.FLAG_RESTORE_PRODUCT,code, products));
            }
            
            @Override
            public void queryMissOrder(int code, List<ProductData> products) {
                UnityYodo1SDK.unitySendMessage(gameObjcetName, callbackName, convertRestoreResultToJsonStr(UnityFlag.FLAG_MISS_ORDER,code, products));
            }

            @Override
            public void inAppVerifyPurchased(int code, List<ProductData> products) {
                UnityYodo1SDK.unitySendMessage(gameObjcetName, callbackName, convertRestoreResultToJsonStr(UnityFlag.FLAG_VERIFY_PRODUCT,code, products));
            }

            @Override
            public void querySubscriptions(int code, long serverTime, List<ProductData> subscriptions){
                UnityYodo1SDK.unitySendMessage(gameObjcetName, callbackName, convertQuerySubscriptionsToJsonStr(UnityFlag.FLAG_QUERYSUBSCRIPTIONS,code, subscriptions));
            }

            @Override
            public void sendGoods(int code,String message) {
                // Delivery goes to the last target stored by another request, since sendGoods
                // never sets one.
                UnityYodo1SDK.unitySendMessage(gameObjcetName, callbackName, convertResponseStatusToJsonStr(UnityFlag.FALG_SENDGOODS,code,message));
            }

            @Override
            public void sendGoodsFail(int code,String message) {
                UnityYodo1SDK.unitySendMessage(gameObjcetName, callbackName, convertResponseStatusToJsonStr(UnityFlag.FALG_SENDGOODSFAIL,code,message));
            }

        });
    }
}
