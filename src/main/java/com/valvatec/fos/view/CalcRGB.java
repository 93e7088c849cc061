package com.valvatec.fos.view;

import android.graphics.Color;

public class CalcRGB {

    /**
     * The colour at percent (0..1) of the way from start to end.
     */
    public static int calcRgb(RGB start, RGB end, float percent) {
        int red = Math.round(start.red + (end.red - start.red) * percent);
        int green = Math.round(start.green + (end.green - start.green) * percent);
        int blue = Math.round(start.blue + (end.blue - start.blue) * percent);
        return Color.rgb(red, green, blue);
    }
}
