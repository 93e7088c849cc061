/*
 * Screen size helpers that read the display metrics of the application context from MainApp.
 * dip2px rounds to the nearest pixel, e.g. 10 dp at density 2.75 gives 28 (27.5 + 0.5).
 */
package com.valvatec.fos.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.valvatec.fos.MainApp;

public class ScreenUtils {

    public static int dip2px(float dpValue) {
        float scale = MainApp.getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth() {
        return MainApp.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return MainApp.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The full width of the screen, the part under the virtual keys included.
     */
    public static int getHasVirtualKey(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes the area of the system bars, unlike the widthPixels that
        // getScreenWidth returns.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels;
    }
}
