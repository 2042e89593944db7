/*
 * Maps a saved language code to a Locale and applies it to a context's resources. On API 24 and
 * above it builds a new configuration context; otherwise it updates the resources' configuration
 * in place. The context wrapper and the start-up path read the code from the same
 * shared-preferences key. Any code outside the fixed table resolves to the locale already in use.
 * Change checks compare only the language part of the current locale.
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

public class LocaleUtils {
    /**
     * Returns a context with the saved language on API 24 and above. Below API 24 the context is
     * returned unchanged.
     */
    public static Context applySavedLocale(Context context) {
        // Below API 24 the caller gets the same context back; initLocale and updateLocale cover
        // older versions by changing the resources in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createLocalizedContext(context);
        }
        return context;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context createLocalizedContext(Context context) {
        // A missing or empty saved value leaves the context untouched. A non-empty unknown code
        // resolves to the current locale, so the context is rebuilt with the locale it already
        // has.
        String savedLang = YSharedPreferences.getString(context, "Yodo1LocalLanguage");
        if (!TextUtils.isEmpty(savedLang)) {
            Locale locale = getLocaleByLanguage(context, savedLang);
            if (locale != null) {
                Configuration config = context.getResources().getConfiguration();
                config.setLocale(locale);
                // The one-entry LocaleList replaces the whole list, so the saved locale is the
                // first and only entry getLocales() reports for the new context.
                LocaleList localeList = new LocaleList(locale);
                config.setLocales(localeList);
                return context.createConfigurationContext(config);
            }
        }
        return context;
    }

    /**
     * Applies the saved language to the application's resources at start-up. Nothing changes when
     * no language has been saved.
     */
    public static void initLocale(Application application) {
        String userLocal = YSharedPreferences.getString(application, "Yodo1LocalLanguage");
        YLog.i("Yodo1LocalLanguage", "userLocal:" + userLocal);
        if (!TextUtils.isEmpty(userLocal)) {
            YLog.i("Yodo1LocalLanguage", "onCreate ...userLocal : " + userLocal);
            updateLocale(application, userLocal);
        }
    }

    public static Locale getCurrentLocale(Context context) {
        Locale locale;
        // On API 24 and above the first entry of the locale list is the primary locale. Older
        // versions expose only the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        YLog.i("Yodo1LocalLanguage", "getCurrentLocale:" + locale.getLanguage());
        return locale;
    }

    /**
     * The locale is resolved before the check, but the process default and the resources change
     * only when the language part differs from the current one.
     */
    public static void updateLocale(Context context, String language) {
        Locale locale = getLocaleByLanguage(context, language);
        if (isLocaleChanged(context, language)) {
            Locale.setDefault(locale);
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(locale);
            // updateConfiguration changes these resources in place, unlike
            // createConfigurationContext, which leaves the original context as it was.
            resources.updateConfiguration(configuration, metrics);
            YLog.i("Yodo1LocalLanguage", "updateLocale:" + locale.getLanguage());
        }
    }

    public static boolean isLocaleChanged(Context context, String language) {
        // Only language parts are compared. For a saved "de", a current Locale.GERMANY gives "de"
        // and returns false, while a current "en" returns true. An empty code never counts as a
        // change.
        if (!TextUtils.isEmpty(language) && !getCurrentLocale(context).getLanguage().equals(language)) {
            return true;
        }
        return false;
    }

    public static Locale getLocaleByLanguage(Context context, String language) {
        // Codes match exactly and case-sensitively. "de", "fr" and both Chinese codes give locales
        // with a country set; the others carry only a language.
        switch (language) {
            case "ar":
                return new Locale("ar");
            case "en":
                return Locale.ENGLISH;
            case "de":
                return Locale.GERMANY;
            case "es":
                return new Locale("es");
            case "fr":
                return Locale.FRANCE;
            case "pt":
                return new Locale("pt");
            case "ru":
                return new Locale("ru");
            case "tr":
                return new Locale("tr");
            case "zh":
                return Locale.SIMPLIFIED_CHINESE;
            case "zh-hant":
                return Locale.TRADITIONAL_CHINESE;
            case "ja":
                return Locale.JAPANESE;
            case "ko":
                return Locale.KOREAN;
            case "it":
                return Locale.ITALIAN;
            case "in":
                return new Locale("in");
            // Any other code, including an upper-case form such as "EN", falls back to the current
            // locale instead of failing.
            default:
                return getCurrentLocale(context);
        }
    }
}
