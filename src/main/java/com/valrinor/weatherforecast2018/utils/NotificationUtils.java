/*
 * One check of the running Android version decides which notification layout is used.
 */
package com.valrinor.weatherforecast2018.utils;

import android.content.Context;
import android.os.Build;

/**
 * Notification layout choices.
 */
public class NotificationUtils {

    /**
     * From Android 12 a custom notification is shown in a smaller frame, so the layout without
     * the humidity row is used there.
     */
    public static boolean useSimpleLayout(Context context) {
        // VERSION_CODES.S is API level 31, so API level 30 and lower get false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }
}
