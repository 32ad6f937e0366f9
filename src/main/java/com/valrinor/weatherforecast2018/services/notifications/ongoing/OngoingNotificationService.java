/*
 * Keeps an ongoing weather notification alive as a started service. onCreate creates and
 * initialises an OngoingNotificationPresenter with this service as its view, then registers a
 * screen on/off receiver. The presenter drives the service through the callback methods, which
 * post the notification, arm the refresh timer or stop the service. A Handler message repeats
 * every 30 minutes: it fetches fresh weather when the network is up and the screen is on, and
 * otherwise re-posts cached weather. Turning the screen on triggers an immediate fetch and
 * restarts the timer, and onDestroy cancels the timer, unregisters the receiver and detaches the
 * presenter.
 */
package com.valrinor.weatherforecast2018.services.notifications.ongoing;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.core.app.NotificationManagerCompat;

import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.services.LocationService;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.valrinor.weatherforecast2018.notification.NotificationHelper;
import com.valrinor.weatherforecast2018.ads.PermissionHelper;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class OngoingNotificationService extends Service implements OngoingNotificationCallback, Handler.Callback {

    private Context context;

    private OngoingNotificationPresenter presenter;

    private Handler handler;

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // isScreenOff is read by handleMessage, which skips network fetches while it is true.
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                isScreenOff = true;
            }
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                isScreenOff = false;
                // Uses the service's context field, not the receiver's parameter; onCreate sets
                // that field before the receiver is registered.
                if (UtilsLib.isNetworkConnect(OngoingNotificationService.this.context)) {
                    presenter.fetchWeather();
                    scheduleRefresh();
                }
            }
        }
    };

    private boolean isScreenOff = false;


    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        presenter = new OngoingNotificationPresenter(OngoingNotificationService.this);
        presenter.setView(this);
        presenter.init();
        registerScreenReceiver();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Pending refreshes are dropped before detaching so that no message reaches a detached
        // presenter.
        cancelRefresh();
        unregisterScreenReceiver();
        presenter.detach();
        super.onDestroy();
    }

    @Override
    public void scheduleRefresh() {
        // The handler is created lazily, and any pending refresh is removed first so that only one
        // message stays queued; repeated calls restart the 30-minute countdown instead of stacking
        // timers.
        if (handler == null)
            handler = new Handler(this);
        if (handler != null)
            handler.removeMessages(1412);
        Message msg = new Message();
        msg.what = 1412;
        handler.sendMessageDelayed(msg, 1800000);// repeat every 30min
    }

    public void cancelRefresh() {
        if (handler != null)
            handler.removeMessages(1412);
    }

    @Override
    public void startLocationService() {
        // Location updates start only when location permission is held and GPS is on; otherwise
        // this call does nothing.
        if (PermissionHelper.getInstance().hasLocationPermission(context) && WeatherUtils.isGpsEnabled(context)) {
            Intent i = new Intent(context, LocationService.class);
            context.startService(i);
        }
    }

    @Override
    public void pushNotification(AppSettings settings, String addressName, WeatherEntity weatherInfo) {
        NotificationHelper.showOngoingNotification(context, addressName, settings, weatherInfo);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1412) {
            // Rescheduling before branching keeps the 30-minute loop going whichever branch runs.
            scheduleRefresh();

            // With no network, or while the screen is off, the cached weather is re-posted instead
            // of fetching.
            if (UtilsLib.isNetworkConnect(context) && !isScreenOff) {
                presenter.fetchWeather();
            } else {
                presenter.pushCachedWeather();
            }
        }
        return false;
    }

    @Override
    public void stopNotification() {
        cancelNotification();
        stopSelf();
    }

    @Override
    public void cancelNotification() {
        // Removes only the ongoing notification; the service keeps running, whereas
        // stopNotification also stops it.
        NotificationManagerCompat.from(this).cancel(NotificationHelper.ongoingNotificationId);
    }

    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.setPriority(999);
        registerReceiver(screenReceiver, filter);
    }

    private void unregisterScreenReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching and logging it lets onDestroy go on to detach the presenter.
        try {
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

}
