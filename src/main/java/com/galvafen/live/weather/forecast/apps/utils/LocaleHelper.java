package com.galvafen.live.weather.forecast.apps.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.utility.SharedPreference;

import java.util.Locale;

/**
 * The language chosen in the drawer: a code of key_language_support ("en", "pt-BR") or "auto" for
 * the system's language.
 */
public class LocaleHelper {

    private static final String KEY_LANGUAGE = "KEY_LANGUAGE";

    /**
     * Sets the chosen language on the context's resources and as the default locale, and returns a
     * context whose resources use it.
     */
    public static Context applyLocale(Context context) {
        String language = getLanguage(context);
        Locale locale;
        if (language.equalsIgnoreCase("auto")) {
            locale = getCurrentLocale(Resources.getSystem());
        } else {
            String[] split = language.split("-");
            locale = split.length > 1 ? new Locale(split[0], split[1]) : new Locale(language);
        }
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }

    public static String getLanguage(Context context) {
        return SharedPreference.getString(context, KEY_LANGUAGE, "auto");
    }

    public static void setLanguage(Context context, String language) {
        SharedPreference.setString(context, KEY_LANGUAGE, language);
    }

    public static Locale getCurrentLocale(Resources resources) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return resources.getConfiguration().getLocales().get(0);
        }
        return resources.getConfiguration().locale;
    }
}
