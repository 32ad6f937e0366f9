/*
 * Cancels a shown notification on broadcast, using the "notifyID" extra as its id.
 */
package com.valrinor.weatherforecast2018.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.utility.DebugLog;

public class NotificationNewReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int notifyID = 0;
		if (intent != null) {
			notifyID = intent.getIntExtra("notifyID", -1);
		}
		DebugLog.logd("NotificationNewReceiver :: onReceive::  " + notifyID);
		// A missing extra gives -1 and a null intent gives 0; only positive ids are cancelled.
		if (notifyID > 0) {
			NotificationManagerCompat manager = NotificationManagerCompat.from(context);
			manager.cancel(notifyID);
		}
	}
}
