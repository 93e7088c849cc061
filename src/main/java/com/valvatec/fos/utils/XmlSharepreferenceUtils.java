/*
 * Reads and writes string settings in the private preferences file named by PREFERENCES_NAME.
 * XmlSettingUtils opens the same file for its boolean settings.
 */
package com.valvatec.fos.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings (default_language, ...), one preferences file.
 */
public class XmlSharepreferenceUtils {

    public static final String PREFERENCES_NAME = "fos_setting";
    private SharedPreferences preferences;

    private XmlSharepreferenceUtils(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call builds a new wrapper, but all of them read and write the same file.
     */
    public static XmlSharepreferenceUtils getInstance(Context context) {
        return new XmlSharepreferenceUtils(context);
    }

    public String get(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void put(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        preferences.edit().putString(key, value).apply();
    }
}
