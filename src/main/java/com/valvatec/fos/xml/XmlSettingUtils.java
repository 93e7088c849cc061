/*
 * Reads and writes boolean settings through MainApp.getContext(), which must return a context
 * before getInstance is called. Each call builds a new wrapper on the same file.
 */
package com.valvatec.fos.xml;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvatec.fos.MainApp;
import com.valvatec.fos.utils.XmlSharepreferenceUtils;

/**
 * Boolean settings (first_login, ...) in the same preferences file as XmlSharepreferenceUtils.
 */
public class XmlSettingUtils {

    private SharedPreferences preferences;

    private XmlSettingUtils() {
        preferences = MainApp.getContext().getSharedPreferences(XmlSharepreferenceUtils.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static XmlSettingUtils getInstance() {
        return new XmlSettingUtils();
    }

    /**
     * A key stored there as a string by XmlSharepreferenceUtils makes getBoolean throw
     * ClassCastException, so the two classes must not share keys.
     */
    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
