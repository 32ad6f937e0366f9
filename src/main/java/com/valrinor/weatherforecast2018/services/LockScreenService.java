/*
 * Ties the lock window to screen-off events for as long as the service lives. onCreate registers
 * two receivers and onStartCommand rechecks the isLockScreen setting on every start. onDestroy
 * unregisters both receivers, so the registrations last exactly as long as the service.
 */
package com.valrinor.weatherforecast2018.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.valrinor.weatherforecast2018.interfaces.lockscreen.LockScreen;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.receivers.LockScreenReceiver;
import com.utility.UtilsLib;

/**
 * Runs while the lock-screen setting is on (LockScreenController starts and stops it). Each time
 * the screen turns off it shows the lock window (LockScreen), unless a call is on or there is no
 * network. It keeps one LockScreenReceiver registered, so that the receiver's call flags carry over
 * between broadcasts.
 */
public class LockScreenService extends Service {

    private LockScreenReceiver stateReceiver = new LockScreenReceiver();

    /**
     * Screen off reaches only receivers registered at runtime, so this one is registered in
     * onCreate.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All three must hold: network connected, no ringing call and no call in progress;
            // otherwise the screen-off event is ignored.
            if (UtilsLib.isNetworkConnect(context) && !stateReceiver.isRinging && !stateReceiver.isOffHook) {
                startService(new Intent(context, LockScreen.class));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        IntentFilter stateFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // One filter carries both the phone-state and connectivity actions, so the same receiver
        // sees both.
        stateFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(stateReceiver, stateFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!AppDataStore.getAppSettings(this).isLockScreen) {
            // With the setting off, a start makes the service stop itself, and START_NOT_STICKY
            // keeps the system from recreating it.
            stopSelf();
            return START_NOT_STICKY;
        }
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // registers the receivers again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        unregisterReceiver(stateReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only started.
        return null;
    }
}
