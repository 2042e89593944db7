/*
 * Applies a language code that the user saved in shared preferences under LOCALE_LANGUAGE to the
 * app's resources, and reads back the locale currently in effect. On API 24 and later,
 * attachBaseContext wraps a context in a new configuration context. multiLanguage and updateLocale
 * instead change the given context's resources in place and also set the JVM default locale.
 * getLanguageLocale turns the short codes into Locale objects, and getCurrentLocale serves both
 * this class and the privacy link builder.
 */
package com.drateno.android.sdk.utils;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YSharedPreferences;

import java.util.Locale;

public class Yodo1LocaleUtils {

    /**
     * Preference key whose value is one of the short codes handled by getLanguageLocale, such as
     * "en" or "zh-hant".
     */
    public static final String LOCALE_LANGUAGE = "Yodo1LocalLanguage";

    /**
     * Below API 24 the context is returned unchanged, so on those versions only updateLocale
     * changes the language.
     */
    public static Context attachBaseContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResources(context);
        }
        return context;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResources(Context context) {
        // With no saved code the original context is returned, and the system locale stays in
        // effect.
        String userLocal = YSharedPreferences.getString(context, LOCALE_LANGUAGE);
        if (!TextUtils.isEmpty(userLocal)) {
            Locale locale = getLanguageLocale(context, userLocal);
            if (locale != null) {
                Resources resources = context.getResources();
                Configuration configuration = resources.getConfiguration();

                // Both the primary locale and the locale list are set, so resource lookups on API
                // 24+ use this single locale instead of the system list.
                configuration.setLocale(locale);
                configuration.setLocales(new LocaleList(locale));
                // The change applies only through the returned context, so the caller must use it
                // in place of the one passed in.
                return context.createConfigurationContext(configuration);
            }
        }
        return context;
    }

    public static void multiLanguage(Application application) {
        String userLocal = YSharedPreferences.getString(application, LOCALE_LANGUAGE);
        YLog.d("Yodo1LocaleUtils, userLocal:" + userLocal);
        if (!TextUtils.isEmpty(userLocal)) {
            YLog.d("Yodo1LocaleUtils, onCreate ...userLocal : " + userLocal);
            updateLocale(application, userLocal);
        }
    }

    /**
     * API 24+ reads the first entry of the configuration's locale list; older versions read the
     * single locale field.
     */
    public static Locale getCurrentLocale(Context pContext) {
        Locale _Locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            _Locale = pContext.getResources().getConfiguration().getLocales().get(0);
        } else {
            _Locale = pContext.getResources().getConfiguration().locale;
        }
        YLog.d("Yodo1LocaleUtils, 获取当前设备默认语言 : " + _Locale.getLanguage());
        return _Locale;
    }

    public static void updateLocale(Context pContext, String language) {
        Locale localeLanguage = Yodo1LocaleUtils.getLanguageLocale(pContext, language);
        // Example: a saved "ja" while the current language is already "ja" skips the update. A
        // saved "zh-hant" never equals a language code such as "zh", so it is applied on every
        // call.
        if (needUpdateLocale(pContext, language)) {
            // Setting the JVM default also affects Locale.getDefault() users such as string
            // formatting, not only resource lookups.
            Locale.setDefault(localeLanguage); // 设置默认语言
            Resources resources = pContext.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(localeLanguage);
            } else {
                config.locale = localeLanguage;
            }
            // updateConfiguration changes this context's existing resources in place, so unlike
            // updateResources no new context is returned.
            resources.updateConfiguration(config, dm);
            YLog.d("Yodo1LocaleUtils, 已经升级到目标语言 ... : " + localeLanguage.getLanguage());
        }
    }

    public static boolean needUpdateLocale(Context pContext, String language) {
        return !TextUtils.isEmpty(language) && !getCurrentLocale(pContext).getLanguage().equals(language);
    }

    /**
     * Only the listed codes map to fixed locales. Any other non-null string, including an empty
     * one, yields the current resource locale, so callers always get a locale back.
     */
    public static Locale getLanguageLocale(Context context, String language) {
        switch (language) {
            case "en":
                return Locale.ENGLISH;
            case "zh-hant":
                return Locale.TRADITIONAL_CHINESE;
            case "zh":
                return Locale.SIMPLIFIED_CHINESE;
            case "ja":
                return Locale.JAPANESE;
            case "ko":
                return Locale.KOREAN;
            case "fr":
                return Locale.FRANCE;
            case "de":
                return Locale.GERMANY;
            case "it":
                return Locale.ITALIAN;
            case "es":
                // Codes without a matching Locale constant are built from the language code alone,
                // with no country.
                return new Locale("es");
            case "ru":
                return new Locale("ru");
            case "ar":
                return new Locale("ar");
            case "pt":
                return new Locale("pt");
            case "tr":
                return new Locale("tr");
            case "in":
                return new Locale("in");
            default:
                return Yodo1LocaleUtils.getCurrentLocale(context);
        }
    }
}
