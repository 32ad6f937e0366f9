/*
 * Reacts to broadcasts by stopping the weather lock screen when it should not be shown. When
 * phone-state permission is granted, it first updates the call flags from the current
 * TelephonyManager call state. It then stops the lock screen through LockScreenController if the
 * setting is off, or through WeatherUtils when offline or a call is ringing or active.
 */
package com.valrinor.weatherforecast2018.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.valrinor.weatherforecast2018.notification.LockScreenController;
import com.valrinor.weatherforecast2018.ads.PermissionHelper;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class LockScreenReceiver extends BroadcastReceiver {
	/**
	 * Instance fields, so the values carry over only between broadcasts delivered to the same
	 * receiver instance.
	 */
	public volatile boolean isRinging = false;
	public volatile boolean isOffHook = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Without the permission the flags keep their previous values, false on a fresh instance.
		if (PermissionHelper.getInstance().hasPhoneStatePermission(context)) {
			// for check phone ringing
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int state = telephony.getCallState();
			switch (state) {
				// Ringing leaves isOffHook as it was; only the idle state clears both flags.
				case TelephonyManager.CALL_STATE_RINGING:
					DebugLog.loge("CALL_STATE_RINGING");
					isRinging = true;
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					DebugLog.loge("CALL_STATE_OFFHOOK");
					isOffHook = true;
					isRinging = false;
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					DebugLog.loge("CALL_STATE_IDLE");
					isRinging = false;
					isOffHook = false;
					break;
				default:
					break;

			}
		}
		intent.getAction();
		// The else-if means the connectivity and call checks apply only while the lock-screen
		// setting is on.
		if (!AppDataStore.getAppSettings(context).isLockScreen) {
			LockScreenController.stopLockScreen(context);
		} else if (!UtilsLib.isNetworkConnect(context) || isOffHook || isRinging) {
			WeatherUtils.stopLockScreen(context);// if call ringing or offhook, off locked screen
		}
	}
}
