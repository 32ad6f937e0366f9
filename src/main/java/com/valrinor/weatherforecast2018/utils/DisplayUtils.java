/*
 * Reads pixel sizes and density from the display metrics of the given context's resources; the
 * status bar height comes from the platform's own dimension resource.
 */
package com.valrinor.weatherforecast2018.utils;

import android.content.Context;

/**
 * Screen metrics in pixels.
 */
public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity(Context context) {
        // Pixels per dp: 3.0 at xxhdpi, so 411 dp is 1233 px.
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource does not exist, and 0 is returned here instead
        // of asking for its size.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
