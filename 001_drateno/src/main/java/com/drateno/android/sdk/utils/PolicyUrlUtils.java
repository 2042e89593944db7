/*
 * Builds the terms, privacy and child-privacy URLs and tags each one with SDK, app, game and
 * channel query parameters. Each getter first tries a value saved in shared preferences, then a
 * basic config property, then a built-in fallback address. All three getters pass the chosen URL
 * through appendCommonParams, which adds only the parameters the query lacks. A separate helper
 * turns backslash-u escapes in a string into characters.
 */
package com.drateno.android.sdk.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.helper.Yodo1UIHelper;
import com.drateno.android.sdk.kit.YAppUtils;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YPropertiesUtils;
import com.drateno.android.sdk.kit.YSdkUtils;
import com.drateno.android.sdk.kit.YSharedPreferences;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PolicyUrlUtils {
    public static String getUserTermsUrl(Context context) {
        // A saved link wins over the config value, and either wins over the fallback. An empty
        // string at any step counts as missing.
        String userTermsUrl = YSharedPreferences.getString(context, Yodo1UIHelper.TERMSAGREEMENT_LINK);
        if (TextUtils.isEmpty(userTermsUrl)) {
            userTermsUrl = YPropertiesUtils.getInstance().getBasicConfigValue("CHANNEL_USER_URL");
        }

        if (TextUtils.isEmpty(userTermsUrl)) {
            // Only a locale with language zh and a country of exactly "CN" gets the Chinese page.
            // zh-TW, or a bare zh with no country, gets the English page.
            if (Locale.CHINESE.getLanguage().equals(LocaleUtils.getCurrentLocale(context).getLanguage()) && LocaleUtils.getCurrentLocale(context).getCountry().equals("CN")) {
                userTermsUrl = "https://policy.publisher.example/publishing/cn/terms-of-service.html";
            } else {
                userTermsUrl = "https://policy.publisher.example/publishing/en/terms-of-service.html";
            }
        }

        userTermsUrl = appendCommonParams(context, userTermsUrl);

        return userTermsUrl;
    }

    /**
     * Same lookup order as the terms URL, using Yodo1UIHelper.PLOICYAGREEMENT_LINK and
     * CHANNEL_PRIVACY_URL.
     */
    public static String getPrivacyUrl(Context context) {
        String privacyUrl = YSharedPreferences.getString(context, Yodo1UIHelper.PLOICYAGREEMENT_LINK);
        if (TextUtils.isEmpty(privacyUrl)) {
            privacyUrl = YPropertiesUtils.getInstance().getBasicConfigValue("CHANNEL_PRIVACY_URL");
        }

        if (TextUtils.isEmpty(privacyUrl)) {
            if (Locale.CHINESE.getLanguage().equals(LocaleUtils.getCurrentLocale(context).getLanguage()) && LocaleUtils.getCurrentLocale(context).getCountry().equals("CN")) {
                privacyUrl = "https://policy.publisher.example/publishing/cn/privacy-policy.html";
            } else {
                privacyUrl = "https://policy.publisher.example/publishing/en/privacy.html";
            }
        }

        privacyUrl = appendCommonParams(context, privacyUrl);

        return privacyUrl;
    }

    public static String getChildPrivacyUrl(Context context) {
        // This lookup uses its own preference key and config property, but the order is the same
        // three steps as the other getters.
        String childPrivacyUrl = YSharedPreferences.getString(context, "drateno_childpolicy_link");
        if (TextUtils.isEmpty(childPrivacyUrl)) {
            childPrivacyUrl = YPropertiesUtils.getInstance().getBasicConfigValue("CHANNEL_CHILDPRIVACY_URL");
        }

        if (TextUtils.isEmpty(childPrivacyUrl)) {
            if (Locale.CHINESE.getLanguage().equals(LocaleUtils.getCurrentLocale(context).getLanguage()) && LocaleUtils.getCurrentLocale(context).getCountry().equals("CN")) {
                childPrivacyUrl = "https://policy.publisher.example/publishing/cn/children-privacy-protection-guidelines.html";
            } else {
                childPrivacyUrl = "https://policy.publisher.example/publishing/cn/children-privacy-protection-guidelines.html";
            }
        }

        childPrivacyUrl = appendCommonParams(context, childPrivacyUrl);

        return childPrivacyUrl;
    }

    /**
     * Returns the URL with the four parameters added to its query. If parsing or any value lookup
     * throws, the exception is logged. The result is then the parsed but unmodified uri, or the
     * input string itself if parsing failed.
     */
    public static String appendCommonParams(Context context, String url) {
        Uri uri = null;
        try {
            uri = Uri.parse(url);
            // Only the query can already hold these parameters; a URL without one has none.
            String oldQuery = uri.getQuery() == null ? "" : uri.getQuery();
            Uri.Builder builder = uri.buildUpon();
            // The test is a substring search on the raw query. A name or value that merely
            // contains sdkVersion, such as legacy_sdkVersion=1, counts as present and stops the
            // parameter from being added.
            if (!oldQuery.contains("sdkVersion")) {
                builder.appendQueryParameter("sdkVersion", YSdkUtils.getSdkVersion(context));

            }

            if (!oldQuery.contains("appVersion")) {
                // The numeric version code is turned into text, so a code of 42 yields
                // appVersion=42.
                builder.appendQueryParameter("appVersion", String.valueOf(YAppUtils.getVersionCode(context)));

            }

            if (!oldQuery.contains("gameKey")) {
                // appendQueryParameter encodes the value, so spaces or an & in the key cannot
                // split the query.
                builder.appendQueryParameter("gameKey", Yodo1Builder.getInstance().getGameAppkey());

            }

            if (!oldQuery.contains("channelCode")) {
                builder.appendQueryParameter("channelCode", YSdkUtils.getChannelCode(context));

            }

            uri = builder.build();

        } catch (Exception e) {
            YLog.i("appendUrlParam", e);
        }

        return uri != null ? uri.toString() : url;
    }

    /**
     * Replaces each escape made of a backslash, u and four hex digits with the char it names. The
     * match runs over the original text, and replace swaps every copy of an escape at once, so a
     * repeated escape is handled on its first match.
     */
    public static String unescapeUnicode(String input) {
        Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
        Matcher matcher = pattern.matcher(input);
        char ch;
        while (matcher.find()) {
            // Four hex digits always fit in a char. For example, "0041" parses to 65, the char A.
            ch = (char) Integer.parseInt(matcher.group(2), 16);
            input = input.replace(matcher.group(1), ch + "");
        }

        return input;
    }
}
