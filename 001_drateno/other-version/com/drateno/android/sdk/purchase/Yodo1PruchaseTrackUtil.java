/*
 * Stateless static helpers that turn raw purchase values into the strings and numbers that
 * tracking events carry; none keeps state, so any thread can call them.
 */
package com.drateno.android.sdk.purchase;

import com.drateno.sdk.adapter.constants.SkuType;

public class Yodo1PruchaseTrackUtil {

    public static String getSkuTypeNameByValue(int val) {
        // Linear scan over every SkuType constant; returns null when no constant's val() matches.
        SkuType[] codes = SkuType.values();
        for (SkuType code : codes) {
            if (code.val() == val) {
                return code.name();
            }
        }
        return null;
    }

    public static long getDurationMilliseconds(long startMilliseconds) {
        long endMilliseconds = System.currentTimeMillis();
        return endMilliseconds - startMilliseconds;
    }

    public static String getOrderidsStr(String[] orderids) {
        String orderIdsStr = "";
        // The last element gets no trailing comma, so {"a","b"} yields "a,b"; orderids must not be
        // null.
        for (int i = 0 ; i < orderids.length ; i++) {
            if (i == orderids.length - 1) {
                orderIdsStr += orderids[i];
            } else {
                orderIdsStr += orderids[i] +",";
            }
        }
        return orderIdsStr;
    }
}
