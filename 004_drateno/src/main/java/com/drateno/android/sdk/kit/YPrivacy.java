/*
 * Holds the user's privacy choices and reduces them to one reporting decision. isReportData allows
 * reporting only when consent is given, the user is not age restricted and do-not-sell is off, so
 * with the default values it returns true.
 */
package com.drateno.android.sdk.kit;

import org.json.JSONObject;

public class YPrivacy {

    private JSONObject jsonObject = new JSONObject();

    //用户是否同意服务条款，包含隐私政策 默认true
    private boolean hasUserConsent = true;
    //是否是受年龄限制的用户 默认false
    private boolean isAgeRestrictedUser = false;
    //是否禁止出售用户设备数据 默认false
    private boolean isDoNotSell = false;


    public boolean isHasUserConsent() {
        return hasUserConsent;
    }

    public void setHasUserConsent(boolean hasUserConsent) {
        this.hasUserConsent = hasUserConsent;
    }

    public boolean isAgeRestrictedUser() {
        return isAgeRestrictedUser;
    }

    public void setAgeRestrictedUser(boolean ageRestrictedUser) {
        isAgeRestrictedUser = ageRestrictedUser;
    }

    public boolean isDoNotSell() {
        return isDoNotSell;
    }

    public void setDoNotSell(boolean doNotSell) {
        isDoNotSell = doNotSell;
    }

    /**
     * Any single blocking flag decides the result: consent true, age restricted false and
     * do-not-sell true gives false.
     */
    public boolean isReportData() {
        if (!hasUserConsent) {
            return false;
        }
        if (isAgeRestrictedUser) {
            return false;
        }
        if (isDoNotSell) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "YPrivacy{" +
                "jsonObject=" + jsonObject +
                ", hasUserConsent=" + hasUserConsent +
                ", isAgeRestrictedUser=" + isAgeRestrictedUser +
                ", isDoNotSell=" + isDoNotSell +
                '}';
    }
}
