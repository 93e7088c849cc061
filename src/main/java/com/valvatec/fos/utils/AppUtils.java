package com.valvatec.fos.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.valvatec.fos.MainApp;

public class AppUtils {

    /**
     * The manifest's versionName, or null when it can't be read.
     */
    public static String getVersionName() {
        Context context = MainApp.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Whether the context shows its texts in Chinese.
     */
    public static boolean isZh(Context context) {
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }
}
