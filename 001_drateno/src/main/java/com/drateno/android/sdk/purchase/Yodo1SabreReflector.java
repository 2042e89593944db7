/*
 * Finds an external revenue-tracking SDK by reflection and forwards in-app purchase revenue to it,
 * so this code runs whether or not those classes are present at runtime. The constructor fills a
 * channel-code map, then caches the SDK classes, its singleton instance and its trackInAppRevenue
 * method. The public trackInAppRevenue creates a revenue object from the cached class and fills it
 * by invoking setters by name. It converts the int product type and gateway to enum constants
 * through static lookup methods, checks isValid and sends the object through the cached method.
 * Reflective failures are caught and logged, not thrown.
 */
package com.drateno.android.sdk.purchase;

import com.drateno.android.sdk.kit.YLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 反射工具类，用于在运行时检测和调用 Yodo1Sabre 相关类
 */
public class Yodo1SabreReflector {

    private static final String TAG = "Yodo1SabreReflector";

    private static volatile Yodo1SabreReflector instance;

    // 反射缓存的类对象
    private Class<?> inAppRevenueClass;
    private Class<?> productTypeEnumClass;
    private Class<?> paymentGatewayEnumClass;

    // 反射缓存的方法对象
    private Method trackInAppRevenueMethod;

    /**
     * Result of the SDK's static getInstance; it stays null when reflection setup failed at or
     * before that call.
     */
    private Object yodo1SabreSDKInstance;

    // 支付通道映射 code 与 GetWay
    final private HashMap<String,Integer> payGetWayMap = new HashMap<>();

    public static Yodo1SabreReflector getInstance() {
        if (instance == null) {
            synchronized (Yodo1SabreReflector.class) {
                if (instance == null) {
                    instance = new Yodo1SabreReflector();
                }
            }
        }
        return instance;
    }

    /**
     * initReflection swallows its own failures, so construction never throws when the SDK is
     * absent, and the map is always filled first.
     */
    private Yodo1SabreReflector() {
        initPayGetWayMappingMap();
        initReflection();
    }

    /**
     * 初始化反射，缓存所有需要的类和方法
     */
    private void initReflection() {
        // Steps run in order, and the first failure stops the rest: a missing ProductType enum,
        // for example, leaves inAppRevenueClass set but the enum classes, the SDK instance and the
        // cached method null.
        try {
            // 获取对应的类
            Class<?> yodo1SabreSDKClass = Class.forName("com.drateno.sabre.Yodo1SabreSDK");
            inAppRevenueClass = Class.forName("com.drateno.sabre.Yodo1SabreInAppRevenue");
            productTypeEnumClass = Class.forName("com.drateno.sabre.model.Yodo1SabreEnum$ProductType");
            paymentGatewayEnumClass = Class.forName("com.drateno.sabre.model.Yodo1SabreEnum$PaymentGateway");

            // 获取 Yodo1SabreSDK.getInstance() 方法
            Method getInstanceMethod = yodo1SabreSDKClass.getMethod("getInstance");

            // 获取 Yodo1SabreSDK 实例
            yodo1SabreSDKInstance = getInstanceMethod.invoke(null);

            // 获取 Yodo1SabreSDK.trackInAppRevenue(Yodo1SabreInAppRevenue) 方法
            trackInAppRevenueMethod = yodo1SabreSDKClass.getMethod("trackInAppRevenue", inAppRevenueClass);
        } catch (Exception e) {
            YLog.d(TAG,"initReflection method: Reflection init failed error: "+ e.getMessage());
        }
    }

    /**
     * 获取枚举常量
     */
    private Object getEnumConstant(Class<?> enumClass, String methodName, int multiple)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // 获取枚举的静态查找方法
        Method fromKeyMethod = enumClass.getMethod(methodName, int.class);

        // 调用该方法并传递 multiple 参数
        return fromKeyMethod.invoke(null, multiple);
    }

    /**
     * 发送 Yodo1SabreInAppRevenue 对象
     */
    private boolean trackInAppRevenue(Object inAppRevenue) {
        try {
            // 检查参数
            if (inAppRevenue == null) {
                YLog.d(TAG,"inAppRevenue is null");
                return false;
            }

            // Sending needs both the instance and the cached method; if either lookup failed
            // during setup, every send returns false.
            if (yodo1SabreSDKInstance != null && trackInAppRevenueMethod != null) {
                // 调用 trackInAppRevenue 方法
                trackInAppRevenueMethod.invoke(yodo1SabreSDKInstance, inAppRevenue);
                return true;
            } else {
                YLog.d(TAG,"Yodo1SabreSDK not initialized");
                return false;
            }
        } catch (Exception e) {
            YLog.d(TAG,"trackInAppRevenue failed", e);
            return false;
        }
    }

    // 支付通道映射 code 与 GetWay
    private void initPayGetWayMappingMap() {
        // Keys must match exactly and case-sensitively, because HashMap lookup compares strings
        // with equals.
        payGetWayMap.put("GooglePlay",2);
        payGetWayMap.put("Amazon",3);
        payGetWayMap.put("ALIPAY",4);
        payGetWayMap.put("WECHAT",5);
        payGetWayMap.put("HW",6);
        payGetWayMap.put("Honor",7);
        payGetWayMap.put("OPPO",8);
        payGetWayMap.put("vivo",9);
        payGetWayMap.put("XIAOMI",10);
        payGetWayMap.put("MEIZU",11);
        payGetWayMap.put("TXYYB",12);
        payGetWayMap.put("Douyin",13);
        payGetWayMap.put("bilibili",14);
        payGetWayMap.put("UC",15);
        payGetWayMap.put("LENOVO",16);
        payGetWayMap.put("BaiduLy",17);
        payGetWayMap.put("4399",18);
        payGetWayMap.put("233XYX",19);
        payGetWayMap.put("360",20);
    }

    public void trackInAppRevenue(final double purchaseAmount, final String currency, final String productId,
                                  final String orderId, final int productType, final int paymentGateway, final String token) {
        try {
            // newInstance needs an accessible no-arg constructor. If class lookup failed,
            // inAppRevenueClass is null, this line throws, the catch logs it, and nothing is sent.
            final Object inAppRevenue = inAppRevenueClass.newInstance();

            // setRevenue(double value, String currencyCode)
            Method setRevenueMethod = inAppRevenueClass.getMethod("setRevenue", double.class, String.class);
            setRevenueMethod.invoke(inAppRevenue, purchaseAmount, currency);

            // setProductId(String productId)
            if (productId != null) {
                // The optional fields productId, orderId and token each skip their setter entirely
                // when null.
                Method setProductIdMethod = inAppRevenueClass.getMethod("setProductId", String.class);
                setProductIdMethod.invoke(inAppRevenue, productId);
            }

            // setTransactionId(String transactionId)
            if (orderId != null) {
                Method setTransactionIdMethod = inAppRevenueClass.getMethod("setTransactionId", String.class);
                setTransactionIdMethod.invoke(inAppRevenue, orderId);
            }

            //  setPurchaseToken(String purchaseToken)
            if (token != null) {
                Method setPurchaseTokenMethod = inAppRevenueClass.getMethod("setPurchaseToken", String.class);
                setPurchaseTokenMethod.invoke(inAppRevenue, token);
            }

            // 设置商品类型
            Method setProductTypeMethod = inAppRevenueClass.getMethod("setProductType", productTypeEnumClass);
            // getEnumConstant looks up a public static method of the given name that takes one int
            // and invokes it with a null receiver; if the enum lacks that method, the exception
            // aborts the whole send through the outer catch.
            Object productTypeConstant = getEnumConstant(productTypeEnumClass, "fromKey", productType);
            setProductTypeMethod.invoke(inAppRevenue, productTypeConstant);

            // 支付渠道
            Method setPaymentGatewayMethod = inAppRevenueClass.getMethod("setPaymentGateway", paymentGatewayEnumClass);
            Object paymentGatewayEnum = getEnumConstant(paymentGatewayEnumClass,"fromCode",paymentGateway);
            setPaymentGatewayMethod.invoke(inAppRevenue, paymentGatewayEnum);

            // 检查 Object 是否可用
            Method isValidMethod = inAppRevenueClass.getMethod("isValid");
            // An object that reports itself invalid is logged and dropped, never passed to the
            // SDK.
            boolean isValid = (Boolean) isValidMethod.invoke(inAppRevenue);
            if (!isValid) {
                YLog.d(TAG,"Created invalid Yodo1SabreInAppRevenue object");
                return;
            }

            // 发送
            trackInAppRevenue(inAppRevenue);

        } catch (Exception e) {
            YLog.d(TAG,"createInAppRevenue failed", e);
        }
    }

    /**
     * Callers get the singleton's own map, so any put or remove they make is seen by every other
     * caller.
     */
    public HashMap<String, Integer> getPayGetWayMapingMap() {
        return payGetWayMap;
    }
}
