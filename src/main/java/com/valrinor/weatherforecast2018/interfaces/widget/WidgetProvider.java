/*
 * Draws a weather home-screen widget into RemoteViews and handles the broadcasts its buttons send
 * back. For each widget id, updateWidget looks up the address index in WidgetStateCache and
 * resolves the Address and cached WeatherEntity through a lazily created WidgetAddressController.
 * It then copies AppSettings into the instance fields, fills either the empty layout or the
 * weather layout, and publishes the result 300 ms later through a Handler. The next, previous and
 * refresh buttons fire broadcasts at this class, and onReceive turns them into address moves or a
 * WidgetService refresh request. WidgetStateCache.pendingAddresses is shared with that refresh
 * flow so one address is not requested twice while a fetch is outstanding.
 */
package com.valrinor.weatherforecast2018.interfaces.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.utils.BackgroundResolver;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.valrinor.weatherforecast2018.ads.TimeFormatter;
import com.valrinor.weatherforecast2018.interfaces.firstmenu.FirstMenuSettingActivity;
import com.valrinor.weatherforecast2018.interfaces.home.MainScreen;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.services.WidgetService;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WidgetProvider extends AppWidgetProvider {

    /**
     * These defaults hold until updateWidget copies the user's settings over them. Any unit other
     * than "C" selects the Fahrenheit display, and any format other than "12h" selects the 24-hour
     * clock.
     */
    private String temperatureUnit = "C";
    private String timeFormat = "24h";
    /**
     * Rebuilt on every updateWidget call. The delayed publish captures a local copy, so a later
     * rebuild for another widget does not change what an earlier post sends.
     */
    private RemoteViews widgetViews;
    /**
     * Created on first use by updateWidget or onReceive and reused after that by this provider
     * instance.
     */
    private WidgetAddressController addressManager;
    private boolean liveWallpaperEnabled = false;

    /**
     * Create an empty views
     * @param context {@link Context}
     * @param widgetId widget_id
     * @return {@link RemoteViews}
     */
    public RemoteViews createEmptyViews(Context context, int widgetId) {
        // Builds the placeholder shown when no address resolves. It reads timeFormat, so when
        // called from updateWidget it sees the settings loaded just before.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.view_widget_empty);

        remoteViews.setTextViewText(R.id.tv_day_widget_empty, UtilsLib
                .getDateTime(System.currentTimeMillis(), "EEE, dd MMMM"));
        remoteViews.setImageViewResource(R.id.iv_background_widget_empty,
                WeatherUtils.backgroundResId);

        if (timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_time_widget_empty,
                    UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        }else {
            remoteViews.setTextViewText(R.id.tv_time_widget_empty,
                    UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        // App launched by widget click
        Intent launchIntent = new Intent(context, FirstMenuSettingActivity.class);
        // Using the widget id as the action makes each widget's launch Intent distinct, because
        // intent matching compares actions and not extras. With request code 0 shared, widgets
        // would otherwise resolve to one PendingIntent.
        launchIntent.setAction(String.valueOf(widgetId));
        launchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // On API 31 and above only FLAG_IMMUTABLE is passed, so a matching PendingIntent that
        // already exists keeps its earlier extras. Below 31, FLAG_UPDATE_CURRENT replaces them.
        PendingIntent pendingIntent
                = PendingIntent.getActivity(context, 0,
                launchIntent, Build.VERSION.SDK_INT >= 31
                        ? PendingIntent.FLAG_IMMUTABLE
                        : PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_widget_empty, pendingIntent);

        return remoteViews;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // Each widget is drawn inside its own try, so an exception for one id is swallowed and the
        // remaining ids are still drawn.
        for (int widgetId : appWidgetIds) {
            try {
                updateWidget(context, appWidgetManager, widgetId);
            } catch (Exception ignored) {
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    public void requestWallpaper(Context context, String addressId) {

    }

    /**
     * Builds the whole widget for one id. Settings are read before any view is filled, because
     * both layouts depend on timeFormat and the weather layout also depends on temperatureUnit and
     * liveWallpaperEnabled.
     */
    public void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int widgetId) {
        if (addressManager == null) {
            addressManager = new WidgetAddressController();
        }
        // Get index of the address shown by this widget
        int order = WidgetStateCache.getAddressPosition(context, widgetId);
        // Get location saved
        Address address = addressManager.resolveAddress(context, order, widgetId);

        // Get AppSettings
        AppSettings settings = AppDataStore.getAppSettings(context);
        temperatureUnit = settings.temperature;
        timeFormat = settings.timeFormat;
        String windUnit = settings.windSpeed;
        liveWallpaperEnabled = settings.isLiveWallpaper;

        // Construct remote views
        widgetViews = new RemoteViews(context.getPackageName(), R.layout.view_widget);

        if (address == null) {
            widgetViews = createEmptyViews(context, widgetId);
        } else {
            // Weather entity
            WeatherEntity weatherEntity = addressManager.loadWeatherEntity(context, address);
            String timeZone;
            int offset = 0;
            // The device-clock time is the fallback shown when no weather data is cached. It is
            // replaced below once a WeatherEntity supplies an offset.
            String localTime = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
            if (timeFormat.equals("12h")) {
                localTime = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a");
            }

            String dateTime = new SimpleDateFormat("EEE, dd MMMM").format(
                    Calendar.getInstance().getTime()
            );
            // Read weather data from local storage
            widgetViews.setTextViewText(R.id.tv_address_widget, address.formattedAddress);
            widgetViews.setImageViewResource(R.id.iv_default_background_widget, WeatherUtils.backgroundResId);

            if (weatherEntity != null) {
                // Get timezone of weather
                timeZone = weatherEntity.timezone;
                try {
                    // The offset string holds hours, which are converted to milliseconds. For
                    // example, "5.5" gives 5.5 × 3,600,000 = 19,800,000. If the string cannot be
                    // parsed, the error is logged and offset stays 0.
                    offset = (int) (Float.parseFloat(weatherEntity.offset) * 60 * 60 * 1000);
                } catch (Exception exception) {
                    DebugLog.loge(exception);
                }
                localTime = TimeFormatter.formatTime(offset, "HH:mm");
                if (timeFormat.equals("12h")) {
                    localTime = TimeFormatter.formatTime(offset, "hh:mm a");
                }
                // The date comes from the first daily forecast entry. Its time is in seconds, so
                // it is scaled to milliseconds and then formatted in the forecast's time zone.
                dateTime = WeatherUtils.formatTimeInZone(weatherEntity.daily.data.get(0).time * 1000L,
                        timeZone, "EEE, dd MMMM");
                // Set texts
                widgetViews.setTextViewText(R.id.tv_address_widget, weatherEntity.addressFormatted);
                widgetViews.setTextViewText(R.id.tv_summary_widget,
                        WeatherUtils.translateSummary(weatherEntity.currently.summary, context));
                widgetViews.setImageViewResource(R.id.iv_weather_status_widget,
                        WeatherUtils.getWeatherIcon(weatherEntity.currently.icon, false));
                widgetViews.setImageViewResource(R.id.iv_default_background_widget,
                        BackgroundResolver.getWidgetBackground(weatherEntity.currently.icon));

                // Set temperature
                if (temperatureUnit.equals("C")) {
                    widgetViews.setTextViewText(R.id.tv_temperature_widget,
                            "" + Math.round(WeatherUtils.fahrenheitToCelsius(
                                    Math.round(weatherEntity.currently.temperature))));
                    widgetViews.setTextViewText(R.id.tv_temperature_type, "O C");
                } else {
                    widgetViews.setTextViewText(R.id.tv_temperature_widget,
                            "" + Math.round(weatherEntity.currently.temperature));
                    widgetViews.setTextViewText(R.id.tv_temperature_type, "O F");
                }

                // With live wallpaper on, the bitmap is looked up under widgetId concatenated with
                // wallpaper_url, so widget 7 with URL "u" reads key "7u". With it off, the
                // background bitmap is cleared.
                if (liveWallpaperEnabled) {
                    if (!weatherEntity.wallpaper_url.isEmpty()){
                        WidgetStateCache.loadBitmap(context, widgetId, weatherEntity.wallpaper_url);
                    } else {
                        requestWallpaper(context, address.id);
                    }
                    widgetViews.setImageViewBitmap(R.id.iv_background_widget, WidgetStateCache
                            .getBitmap(widgetId + weatherEntity.wallpaper_url));
                } else {
                    widgetViews.setImageViewBitmap(R.id.iv_background_widget, null);
                }

                // Check expired of data
                if (System.currentTimeMillis() - weatherEntity.updated >=
                        30 * DateUtils.MINUTE_IN_MILLIS) {
                    startWidgetService(context, address.id);
                }
            } else {
                // pendingAddresses stops a second request for an address that is already being
                // fetched, including one started from another widget showing the same address. The
                // "--" placeholders below are drawn in either case.
                if (!WidgetStateCache.pendingAddresses.contains(address.id)) {
                    WidgetStateCache.setWidgetState(widgetId, address.id);
                    startWidgetService(context, address.id);
                }
                widgetViews.setTextViewText(R.id.tv_address_widget, "--");
                widgetViews.setTextViewText(R.id.tv_summary_widget, "--");
                widgetViews.setImageViewResource(R.id.iv_weather_status_widget,
                        WeatherUtils.getWeatherIcon("", false));
                widgetViews.setImageViewResource(R.id.iv_default_background_widget,
                        BackgroundResolver.getWidgetBackground(""));
                widgetViews.setTextViewText(R.id.tv_temperature_widget, "");
                widgetViews.setTextViewText(R.id.tv_temperature_type, "");
            }

            // Set data
            widgetViews.setTextViewText(R.id.tv_date_time, localTime);
            widgetViews.setTextViewText(R.id.tv_day_widget, dateTime);

            // Config button click action
            PendingIntent nextPendingIntent = createActionPendingIntent(context, widgetId,
                    "WIDGET_NEXT");
            PendingIntent backPendingIntent = createActionPendingIntent(context, widgetId,
                    "WIDGET_PREVIOUS");
            PendingIntent refreshPendingIntent = createActionPendingIntent(context, widgetId,
                    "WIDGET_REFRESH");

            // Set event for buttons
            widgetViews.setOnClickPendingIntent(R.id.iv_next_widget, nextPendingIntent);
            widgetViews.setOnClickPendingIntent(R.id.iv_previous_widget, backPendingIntent);
            widgetViews.setOnClickPendingIntent(R.id.iv_refresh_widget,
                    refreshPendingIntent);

            // Check size of current address
            if (WeatherUtils.addressCount == 1) {
                widgetViews.setViewVisibility(R.id.iv_next_widget, View.GONE);
                widgetViews.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                widgetViews.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                widgetViews.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }
            DebugLog.loge("isWidgetRefreshing: " + WidgetStateCache.isLoading(widgetId));
            // While this widget is marked as loading, the static refresh icon is swapped for its
            // animated counterpart.
            if (WidgetStateCache.isLoading(widgetId)){
                widgetViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                widgetViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                widgetViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                widgetViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // Open main screen when click on the widget
            // Launch to main screen
            Intent notifyIntent = new Intent(context, MainScreen.class);
            notifyIntent.setAction(String.valueOf(widgetId));
            notifyIntent.putExtra("address_name",
                    address.formattedAddress);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // Here FLAG_UPDATE_CURRENT is kept on every API level, so an existing matching
            // PendingIntent gets the current address_name extra on each update.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notifyIntent,
                    Build.VERSION.SDK_INT >= 31
                            ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                            : PendingIntent.FLAG_UPDATE_CURRENT);

            // Set event for layout
            widgetViews.setOnClickPendingIntent(R.id.ll_widget, pendingIntent);
        }

        // The publish is delayed by 300 ms and sends the views built for this widget.
        final RemoteViews views = widgetViews;
        // A Handler built without arguments posts to the Looper of the calling thread. Provider
        // callbacks arrive through onReceive, which runs on the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Publish remote views
                appWidgetManager.updateAppWidget(widgetId, views);
            }
        }, 300);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call dispatches the standard widget broadcasts (update, enable, disable)
        // to onUpdate, onEnabled and onDisabled. The custom button handling below runs after it.
        super.onReceive(context, intent);
        if (intent == null) {
            return;
        }
        // Only intents that carry extras can hold a button action, so all others stop here.
        if (intent.getExtras() == null) {
            return;
        }
        // Get data push back
        Bundle extras = intent.getExtras();

        // Check button click action
        String action = "";
        if (extras.containsKey("com.valrinor.weatherforecast2018WIDGET_ACTION")) {
            action = String.valueOf(extras.getString("com.valrinor.weatherforecast2018WIDGET_ACTION", ""));
        }
        // Widget id
        int widgetId = -1;
        if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }

        if (!action.isEmpty()) {
            DebugLog.loge("[" + widgetId + "]: " + action);
            if (addressManager == null) {
                addressManager = new WidgetAddressController();
            }
            if (action.equals("WIDGET_NEXT")) {
                // Next and previous hand the address change to the controller, passing this
                // provider's runtime class.
                addressManager.moveToNextAddress(context, widgetId, getClass());
            }
            if (action.equals("WIDGET_PREVIOUS")) {
                addressManager.moveToPreviousAddress(context, widgetId, getClass());
            }
            if (action.equals("WIDGET_REFRESH")) {
                // Refresh first removes the address from pendingAddresses so the request below is
                // not skipped. It then marks this widget as loading, redraws widgets through
                // WeatherUtils so the redraw sees that state, and finally asks WidgetService for
                // fresh data.
                String addressId = WidgetStateCache.getAddressId(context, widgetId);
                if (WidgetStateCache.pendingAddresses.contains(addressId)) {
                    WidgetStateCache.pendingAddresses.remove(addressId);
                }
                WidgetStateCache.setWidgetState(widgetId, addressId);
                WeatherUtils.updateWidgets(context);
                startWidgetService(context, addressId);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Runs when the first instance of this widget is placed, and starts WidgetService.
        super.onEnabled(context);
        // Start background process
        Intent intent = new Intent(context, WidgetService.class);
        WidgetService.start(context, intent);
    }

    @Override
    public void onDisabled(Context context) {
        // Runs after the last instance is removed. The cached widget state is cleared before the
        // superclass call.
        WidgetStateCache.clearCache(context);
        super.onDisabled(context);
    }

    /**
     * Create action for button
     * @param context   {@link Context}
     * @param widgetId  widget_id
     * @param action    action
     * @return          {@link PendingIntent}
     */
    private PendingIntent createActionPendingIntent(Context context, int widgetId, String action) {
        // Receive event on current widget (on android widget host)
        Intent notifyIntent = new Intent(context, getClass());
        // The explicit Intent targets getClass(), so a subclass receives its own button
        // broadcasts. Appending the widget id to the action name gives, for example,
        // "WIDGET_NEXT12" for widget 12. That keeps every button of every widget a separate
        // PendingIntent, even though they share request code 0.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notifyIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        notifyIntent.putExtra("com.valrinor.weatherforecast2018WIDGET_ACTION", action);
        // Notify intent
        notifyIntent.setAction(action + String.valueOf(widgetId));

        return PendingIntent.getBroadcast(context, 0, notifyIntent,
                Build.VERSION.SDK_INT >= 31
                        ? PendingIntent.FLAG_IMMUTABLE
                        : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void startWidgetService(Context context, String addressId) {
        // The service request carries the address id and a WIDGET_REFRESH marker extra.
        Intent intent = new Intent(context, WidgetService.class);
        intent.putExtra("WIDGET_REFRESH", "WIDGET_REFRESH");
        intent.putExtra("address_id", addressId);
        WidgetService.start(context, intent);
    }
}
