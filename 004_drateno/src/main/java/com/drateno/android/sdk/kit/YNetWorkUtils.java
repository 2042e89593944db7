/*
 * Queries connectivity and SIM operator state through system services. The two network checks
 * inspect only the active network, catch any exception, log it and report false.
 * getCellularOperatorType first requires a ready SIM, then maps the SIM operator code to a short
 * carrier label, using fixed lists of codes.
 */
package com.drateno.android.sdk.kit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class YNetWorkUtils {

    public static boolean isNetworkConnected(Context context) {
        try{
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // No active network means false; otherwise the result is the network's isAvailable
            // flag.
            if (ni == null) return false;
            return ni.isAvailable();
        }catch (Exception e){
            YLog.i("isNetworkConnected", e);
        }
        return false;
    }

    public static boolean isWifiConnected(Context context) {
        try {
            ConnectivityManager conman = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = conman.getActiveNetworkInfo();
            if (ni == null) return false;
            // Only the active network's type is compared, so a connected Wi-Fi link that is not
            // the active network reports false.
            return (ni.getType() == ConnectivityManager.TYPE_WIFI);
        } catch (Exception e) {
            YLog.i("isWifiConnected", e);
        }
        return false;
    }

    public static String getCellularOperatorType(Context context){
        // "None" is returned whenever the SIM is not ready, before any operator lookup.
        String CelOpeType = "None";

        if(!isSimReady(context))
            return CelOpeType;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String operator = telephonyManager.getSimOperator();

        // Codes are compared as exact strings, and any other value, including an empty one, falls
        // to "Other".
        if ("46001".equals(operator) || "46006".equals(operator) || "46009".equals(operator)) {
            CelOpeType = "CUCC";//中国联通
        } else if ("46000".equals(operator) || "46002".equals(operator) || "46004".equals(operator)
                || "46007".equals(operator)) {
            CelOpeType = "CMCC";//中国移动 China Mobile Communications Corporation
        } else if ("46003".equals(operator) || "46005".equals(operator) || "46011".equals(operator)) {
            CelOpeType = "CTCC";//中国电信
        } else {
            CelOpeType = "Other";
        }
        return CelOpeType;
    }

    private static boolean isSimReady(Context context){
        TelephonyManager telephonyManager = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE));
        // Only SIM_STATE_READY passes, so absent, locked or unknown SIM states all give false.
        return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
