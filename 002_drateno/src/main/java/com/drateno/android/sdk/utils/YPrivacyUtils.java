/*
 * Builds the terms-of-service and privacy-policy web addresses shown to the player. Both methods
 * build the same query string of SDK version, app version code, game key and channel code. Each
 * starts from a link saved in shared preferences and falls back to a built-in English page when
 * none is saved. It then replaces the result with a built-in Chinese or Japanese page when the
 * current resource locale calls for it.
 */
package com.drateno.android.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.helper.Yodo1UIHelper;
import com.drateno.android.sdk.kit.YAppUtils;
import com.drateno.android.sdk.kit.YSdkUtils;
import com.drateno.android.sdk.kit.YSharedPreferences;

import java.util.Locale;

public class YPrivacyUtils {

    public static String getTermsLicense(Context mContext) {
        // The query string begins with '?' and is appended only to built-in pages, so a link read
        // from preferences is returned exactly as it was saved.
        String parms = "?sdkVersion=" + YSdkUtils.getSdkVersion(mContext) + "&appVersion=" + YAppUtils.getVersionCode(mContext) + "&gameKey=" + Yodo1Builder.getInstance().getGameAppkey() + "&channelCode=" + YSdkUtils.getChannelCode(mContext);

        String license_terms = YSharedPreferences.getString(mContext, Yodo1UIHelper.TERMSAGREEMENT_LINK);
        if (TextUtils.isEmpty(license_terms)) {
            // 英文版
            license_terms = "https://gamepolicy.example/terms_of_Service_en.html" + parms;
        }
        // The locale checks run after the preference lookup, so a zh-CN or Japanese locale always
        // overrides a saved link. Chinese in any other region, such as zh-TW, keeps the saved or
        // English link.
        if (Locale.CHINESE.getLanguage().equals(Yodo1LocaleUtils.getCurrentLocale(mContext).getLanguage()) && Yodo1LocaleUtils.getCurrentLocale(mContext).getCountry().equals("CN")) {
            //是中文并且切换到了中国
            // 中文版
            license_terms = "https://gamepolicy.example/terms_of_Service_zh.html" + parms;
        } else if (Locale.JAPANESE.getLanguage().equals(Yodo1LocaleUtils.getCurrentLocale(mContext).getLanguage())) {
            //是日文
            // 日文版
            license_terms = "https://gamepolicy.example/terms_of_Service_jpn.html" + parms;
        }
        return license_terms;
    }

    public static String getPrivacyLicense(Context mContext) {
        String parms = "?sdkVersion=" + YSdkUtils.getSdkVersion(mContext) + "&appVersion=" + YAppUtils.getVersionCode(mContext) + "&gameKey=" + Yodo1Builder.getInstance().getGameAppkey() + "&channelCode=" + YSdkUtils.getChannelCode(mContext);

        // Same flow as the terms link, but it reads the privacy preference key and uses the
        // privacy pages.
        String license_privacy = YSharedPreferences.getString(mContext, Yodo1UIHelper.PLOICYAGREEMENT_LINK);
        if (TextUtils.isEmpty(license_privacy)) {
            // 英文版
            license_privacy = "https://gamepolicy.example/privacy_policy_en.html" + parms;
        }
        if (Locale.CHINESE.getLanguage().equals(Yodo1LocaleUtils.getCurrentLocale(mContext).getLanguage()) && Yodo1LocaleUtils.getCurrentLocale(mContext).getCountry().equals("CN")) {
            //是中文并且切换到了中国
            // 中文版
            license_privacy = "https://gamepolicy.example/privacy_policy_zh.html" + parms;
        } else if (Locale.JAPANESE.getLanguage().equals(Yodo1LocaleUtils.getCurrentLocale(mContext).getLanguage())) {
            //是日文
            // 日文版
            license_privacy = "https://gamepolicy.example/privacy_policy_jpn.html" + parms;
        }
        return license_privacy;
    }

}
