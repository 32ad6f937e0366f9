/*
 * Checks and requests Android permissions for location, phone state, notifications and screen
 * overlays, and opens system settings screens. Check methods return booleans straight from the
 * platform. Requests go through an Activity when one is passed, and that Activity gets the outcome
 * in its result callbacks under codes 1002, 1004, 1005, 1009 or 1010. Callers reach one shared
 * instance through getInstance.
 */
package com.valrinor.weatherforecast2018.ads;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import compat.core.content.PermissionCompat;

import com.utility.DebugLog;

public class PermissionHelper {
    private static PermissionHelper instance;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static PermissionHelper getInstance() {
        if (instance == null)
            instance = new PermissionHelper();
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        // A null context counts as not granted.
        if (context == null) return false;
        int accessLocation = PermissionCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int accessCoarseLocation = PermissionCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Returns true only when both fine and coarse location are granted; coarse alone gives
        // false.
        return accessLocation == PackageManager.PERMISSION_GRANTED && accessCoarseLocation == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasPhoneStatePermission(Context context) {
        // Unlike the location check, this method requires a non-null context.
        int phoneState = PermissionCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        return phoneState == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isNotificationEnabled(Context context) {
        // Below KitKat no check is made, and notifications are reported as enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean canDrawOverlays(Context context) {
        // Before Marshmallow, overlay permission has no runtime check, so it is reported as
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        return Settings.canDrawOverlays(context);
    }

    public void requestLocationPermission(Context context) {
        try {
            // Only an Activity can show the permission dialog, and any other context does nothing.
            // The answer arrives in that Activity's onRequestPermissionsResult with code 1004.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 1004);
            }
        } catch (Exception ignored) {
        }
    }

    public void openLocationSettings(Context context) {
        try {
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                // Opens the system location settings; when the user returns, the Activity's
                // onActivityResult runs with code 1005.
                Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivityForResult(settingsIntent, 1005);
            }
        } catch (Exception ignored) {
        }
    }

    public void requestOverlayPermission(Context context) {
        try {
            // The package URI opens the overlay setting for this app instead of the list of all
            // apps.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
            if (context instanceof Activity)
                ((Activity) context).startActivityForResult(intent, 1002);
            else {
                // A non-Activity context gets no result back, and starting an activity from it
                // requires FLAG_ACTIVITY_NEW_TASK.
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public void requestPhoneStatePermission(Context context) {
        // A non-Activity context is ignored; the result arrives in onRequestPermissionsResult with
        // code 1010.
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 1010);
        }
    }

    public void openAppSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            // Activities get the result under code 1009; NEW_TASK lets startActivity work from a
            // non-Activity context.
            if (context instanceof Activity)
                ((Activity) context).startActivityForResult(intent, 1009);
            else {
                context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception e) {
            // Failures are logged under the class name and go no further.
            Log.e(PermissionHelper.class.getSimpleName(), String.valueOf(e));
        }
    }
}
