/*
 * Keeps home-screen widgets current by refreshing weather and wallpaper for one address per
 * request and by redrawing on timers. Enqueued work carries WIDGET_REFRESH and/or
 * WIDGET_GET_WALLPAPER with an address_id; a refresh either hands a current address without
 * coordinates to LocationLoader and LocationService, or reloads weather older than 30 minutes
 * through WeatherLoader. Loader results come back to this object as callbacks that clear the
 * address's state in WidgetStateCache and redraw the widgets. Separately, onCreate starts a
 * 30-minute handler loop and a per-minute clock tick, both calling WeatherUtils.updateWidgets
 * until onDestroy.
 */
package com.valrinor.weatherforecast2018.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import androidx.core.app.JobIntentService;

import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.data.remote.LocationCallback;
import com.valrinor.weatherforecast2018.data.remote.WallpaperListener;
import com.valrinor.weatherforecast2018.data.remote.WeatherCallback;
import com.valrinor.weatherforecast2018.remote.forecast.LocationLoader;
import com.valrinor.weatherforecast2018.remote.forecast.WallpaperLoader;
import com.valrinor.weatherforecast2018.remote.forecast.WeatherLoader;
import com.valrinor.weatherforecast2018.interfaces.widget.WidgetStateCache;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.valrinor.weatherforecast2018.ads.PermissionHelper;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class WidgetService extends JobIntentService implements WeatherCallback,
        LocationCallback, WallpaperListener, Handler.Callback {

    private Context context;
    private Handler refreshHandler;

    public static void start(Context context, Intent intent) {
        // Job id 9997 identifies this work queue and differs from FetchAddressIntentService's
        // 9998.
        JobIntentService.enqueueWork(context, WidgetService.class, 9997, intent);
    }

    private LocationLoader widgetUpdater;
    /**
     * Address id of the refresh in flight, read by onError to clear that address's widget state;
     * empty until the first refresh.
     */
    private String refreshingAddressId = "";
    /**
     * ACTION_TIME_TICK fires every minute, so the widget clock redraws without any weather fetch.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.logd("Refresh clock");
            WeatherUtils.updateWidgets(WidgetService.this.context);
        }
    };

    private void loadWallpaper(String addressId) {
        // Does nothing unless live wallpaper is enabled and a network is up; a missing cached
        // weather entity also skips the request.
        if (!AppDataStore.getAppSettings(context).isLiveWallpaper) {
            return;
        }
        if (!UtilsLib.isNetworkConnect(context)) {
            return;
        }
        DebugLog.loge("getWallpaper: " + addressId);
        WeatherEntity weatherEntity = AppDataStore.getWeatherEntity(context, addressId);
        if (weatherEntity != null) {
            final WallpaperLoader wallpaperLoader = new WallpaperLoader(this);
            // The hour comes from the cached current-conditions time and the entity's timezone, so
            // it follows local time at the address.
            int hour = WeatherUtils.getHourOfDay(weatherEntity.currently.time, weatherEntity.timezone, true);
            String countryCode = WeatherUtils.getCountryName(context, addressId);
            // The loader was given this object as listener, so the result returns through
            // onWallpaperReady.
            wallpaperLoader.loadWallpaper(context, weatherEntity.address_id, hour, weatherEntity.currently.summary, countryCode, weatherEntity.latitude, weatherEntity.longitude);
        }
    }

    /**
     * Handles a widget refresh or wallpaper request passed in the intent extras.
     *
     * @param intent The work intent; may be null.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            // Both keys are checked independently, so one intent can refresh and then load the
            // wallpaper for the same address_id.
            if (bundle.containsKey("WIDGET_REFRESH")) {
                String addressId = bundle.getString("address_id");
                refreshWidget(addressId);
            }
            if (bundle.containsKey("WIDGET_GET_WALLPAPER")) {
                String addressId = bundle.getString("address_id");
                loadWallpaper(addressId);
            }
        }
    }

    public void refreshWidget(String addressId) {
        DebugLog.logd("address_id: " + addressId);
        // Skips all work without a network or while the screen is off; the timers still redraw
        // from cached data.
        if (!UtilsLib.isNetworkConnect(this.context)) return;
        boolean isScreenOn;
        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                isScreenOn = pm.isInteractive();
            } else {
                isScreenOn = pm.isScreenOn();
            }
        } catch (Exception e) {
            // If the power state can't be read the screen is treated as on, so the refresh
            // proceeds.
            isScreenOn = true;
        }
        if (!isScreenOn) {
            return;
        }
        // addressId must be non-null, since isEmpty is called on it directly.
        if (!addressId.isEmpty()) {
            Address addressTemp = AppDataStore.getAddressById(this.context, addressId);
            if (addressTemp == null) return;
            // Recorded before any request so a later onError clears the right address.
            refreshingAddressId = addressId;
            // A current address saved with both coordinates at zero has no location yet, so a
            // fresh detection is started instead of a weather request.
            if (addressTemp.longitude == 0 && addressTemp.latitude == 0 && addressTemp.isCurrentAddress) {
                // The work runs on a worker thread: the lookup and the service start go to the
                // main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        widgetUpdater.fetchLocation(context);
                        if (PermissionHelper.getInstance().hasLocationPermission(context)) {
                            Intent serviceIntent = new Intent(context, LocationService.class);
                            serviceIntent.setAction("DETECT_CURRENT_LOCATION");
                            // This action makes LocationService drop its old fix and report the
                            // outcome of this detection.
                            context.startService(serviceIntent);
                        }
                    }
                });
            } else {
                WeatherEntity weatherEntity = AppDataStore.getWeatherEntity(this.context, addressId);
                // Weather is requested only when both coordinates are non-zero.
                if (addressTemp.latitude != 0 && addressTemp.longitude != 0) {
                    // Data younger than 30 minutes is reused: updated 10 minutes ago gives 600000
                    // < 1800000, so widgets are only redrawn and no request is made.
                    if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.updated < 1800000L) {
                        WidgetStateCache.clearWidgetState(addressId);
                        WeatherUtils.updateWidgets(context);
                        return;
                    }
                    WeatherLoader widgetWeatherUpdater = new WeatherLoader(this, this);
                    // The outcome comes back to onWeatherSuccess or onWeatherError on this object.
                    widgetWeatherUpdater.refreshWeather(this.context, addressId, addressTemp.latitude, addressTemp.longitude);
                }
            }
        }
    }

    public void cancelRefresh() {
        Handler handler = this.refreshHandler;
        if (handler != null) {
            // Removes only the pending periodic message, code 22.
            handler.removeMessages(22);
        }
    }

    public void scheduleRefresh(long delay) {
        if (this.refreshHandler == null) {
            // Created lazily on the calling thread's looper; onCreate makes the first call, so the
            // loop runs on the main thread.
            this.refreshHandler = new Handler(this);
        }
        // Clearing first keeps at most one refresh pending, so repeated calls move the timer
        // rather than stacking redraws.
        this.refreshHandler.removeMessages(22);
        Message msg = new Message();
        msg.what = 22;
        this.refreshHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Callback interface for you to handle messages sent to this Handler.
     * Implementers should return true if they have handled the message and no further processing should occur.
     *
     * @param msg A {@link Message Message} object
     * @return True if no further handling is desired
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 22) {
            WeatherUtils.updateWidgets(this.context);
            if (this.context != null) {
                // Rescheduling here repeats the redraw every 30 minutes until cancelRefresh
                // removes the message.
                scheduleRefresh(1800000L);
            }
        }
        return false;
    }

    /**
     * A failed refresh ends the spinner; the widgets keep their last values.
     */
    @Override
    public void onError(String error) {
        WidgetStateCache.clearWidgetState(refreshingAddressId);
        WeatherUtils.updateWidgets(this.context);
    }

    public void onWidgetAddressAdded(String addressId) {
        final WeatherEntity weatherEntity = AppDataStore.getWeatherEntity(context, addressId);
        if (weatherEntity == null) {
            // Addresses without cached weather are queued in pendingAddresses; the state is
            // cleared and widgets redrawn either way.
            WidgetStateCache.pendingAddresses.add(addressId);
        }
        WidgetStateCache.clearWidgetState(addressId);
        WeatherUtils.updateWidgets(this.context);
    }

    @Override
    public void onWallpaperReady(String url) {
        DebugLog.loge("url: " + url);
        // An empty url means no wallpaper, so widgets are redrawn only for a real one.
        if (!url.isEmpty()) {
            WeatherUtils.updateWidgets(context);
        }
    }

    public void onWidgetAddressRemoved(String addressId) {
        WidgetStateCache.clearWidgetState(addressId);
        // The redraw is delayed by one second on the calling thread's looper, while the pending
        // entry is removed at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                WeatherUtils.updateWidgets(WidgetService.this.context);
            }
        }, 1000L);
        if (WidgetStateCache.pendingAddresses.contains(addressId)) {
            WidgetStateCache.pendingAddresses.remove(addressId);
        }
    }

    @Override
    public void onWeatherSuccess(String addressId) {
        // Weather results share the LocationCallback path, so both feed the same redraw.
        onSuccess(addressId);
    }

    @Override
    public void onWeatherError(String error) {
        onError(error);
    }

    @Override
    public void onSuccess(String addressId) {
        WeatherUtils.updateWidgets(this.context);
        // Re-enters refreshWidget, which reloads again only if the stored weather is still 30
        // minutes old or older.
        refreshWidget(addressId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        widgetUpdater = new LocationLoader(this);
        // Starts the 30-minute redraw loop for the lifetime of this service instance.
        scheduleRefresh(1800000L);
        try {
            // A failed registration is ignored so the service still starts; onDestroy likewise
            // ignores a failed unregister.
            registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        cancelRefresh();
        try {
            unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
