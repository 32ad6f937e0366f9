/*
 * Starts and stops LockScreenService. A start always runs the full stop first, so every start
 * begins from a stopped service.
 */
package com.valrinor.weatherforecast2018.notification;

import android.content.Context;
import android.content.Intent;

import com.valrinor.weatherforecast2018.services.LockScreenService;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.utility.DebugLog;

public class LockScreenController {

    public static void startLockScreen(Context context) {
        stopLockScreen(context);
        Intent intent = new Intent(context, LockScreenService.class);
        context.startService(intent);
    }

    public static void stopLockScreen(Context context) {
        try {
            if (WeatherUtils.isServiceRunning(context, LockScreenService.class))
                context.stopService(new Intent(context, LockScreenService.class));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        // This sits outside the try block, so it runs even when stopping the service threw.
        WeatherUtils.stopLockScreen(context);
    }
}
