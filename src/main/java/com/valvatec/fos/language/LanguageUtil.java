package com.valvatec.fos.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's two languages: "en" is English, any other stored value (the settings store "ch")
 * Simplified Chinese.
 */
public class LanguageUtil {

    private static Locale getLocale(String language) {
        return "en".equals(language) ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE;
    }

    /**
     * Switches the context's resources to the language in place (before API 24).
     */
    public static void changeAppLanguage(Context context, String language) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(getLocale(language));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * A context showing the language, for an Activity's base context (API 24 and later).
     */
    public static Context attachBaseContext(Context context, String language) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(getLocale(language));
        return context.createConfigurationContext(configuration);
    }
}
