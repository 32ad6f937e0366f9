/*
 * Builds and posts a custom weather notification from a WeatherEntity and the user's AppSettings.
 * pushNotification checks its inputs, creates a PendingIntent that opens FirstMenuSettingActivity,
 * picks a full or simple RemoteViews layout via NotificationUtils.useSimpleLayout, wires the
 * detail and close buttons, fills the text and icon, then hands off to showNotification.
 * showNotification registers channel "10213" on Android O and later and posts the notification
 * under id 101. The singleton holds no state, so every call works only from its arguments.
 */
package com.valrinor.weatherforecast2018.news;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.valrinor.weatherforecast2018.AppBase;
import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.utils.NotificationUtils;
import com.valrinor.weatherforecast2018.utils.WeatherTextUtils;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.valrinor.weatherforecast2018.interfaces.firstmenu.FirstMenuSettingActivity;
import com.utility.DebugLog;

public class WeatherNewsNotifier {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private volatile static WeatherNewsNotifier instance;

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both passed the first check from creating two objects.
     */
    public static WeatherNewsNotifier getInstance() {
        if (instance == null) {
            synchronized (WeatherNewsNotifier.class) {
                if (instance == null) {
                    instance = new WeatherNewsNotifier();
                }
            }
        }
        return instance;
    }


    /**
     * Returns silently when context, entityResponse or settings is null, so callers get no signal
     * that nothing was posted.
     */
    public void pushNotification(Context context, WeatherEntity entityResponse, AppSettings settings, String isLock) {
        if (context == null) return;
        if (entityResponse == null) return;
        if (settings == null) return;
        DebugLog.logd("NotificationNewsJob :: pushNotification");
        Intent intent = new Intent(context, FirstMenuSettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        if (notificationManager != null) {
            notificationManager.areNotificationsEnabled();
        }
        int sdk = Build.VERSION.SDK_INT;
        // On Android 12 (S) and later the flag is FLAG_MUTABLE; below that it is
        // FLAG_UPDATE_CURRENT, which reuses any PendingIntent with request code 5631 and replaces
        // its extras.
        PendingIntent pendingIntent = PendingIntent.getActivities(context, 5631,
                new Intent[]{intent}, sdk >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        // The full layout is the default; useSimpleLayout switches both the layout and the fill
        // path.
        int layoutRes = R.layout.notification_new_window;
        boolean isFullView = true;
        if (NotificationUtils.useSimpleLayout(context)) {
            layoutRes = R.layout.notification_new_window_simple;
            isFullView = false;
        }
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutRes);
        setupIntents(context, remoteViews, isFullView);
        if (isFullView) {
            // fillFullView returns early unless its isFullView argument is true, so this call must
            // pass true.
            fillFullView(context, remoteViews, entityResponse, settings, true, isLock);
        } else {
            fillSimpleView(context, remoteViews, entityResponse, settings, false, isLock);
        }
        showNotification(context, notificationManager, remoteViews, pendingIntent);
    }

    private void showNotification(Context context, NotificationManagerCompat notificationManager, RemoteViews remoteViews, PendingIntent pendingIntent) {
        // The root layout click, the full-screen intent and the content all share the same
        // PendingIntent.
        remoteViews.setOnClickPendingIntent(R.id.new_notification_layout, pendingIntent);
        // Notification channels exist only from Android O onward; the builder below names channel
        // "10213" on every version, and it must match the id created here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("10213", "noti_push_channel", importance);
            notificationChannel.setDescription("New Push Notification");
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "10213");
        notification.setSmallIcon(R.mipmap.ic_app);
        notification.setPriority(NotificationCompat.PRIORITY_HIGH);
        notification.setContent(remoteViews);
        // Together with high importance and priority, the full-screen intent lets the system show
        // the notification as a heads-up or launch it directly.
        notification.setFullScreenIntent(pendingIntent, true);
        Notification localNotification = notification.build();
        if (notificationManager != null) {
            // The fixed id 101 means each push replaces the previous one; setupIntents passes the
            // same id to NotificationNewReceiver as "notifyID".
            notificationManager.notify(101, localNotification);
        }
    }

    private void setupIntents(Context context, RemoteViews remoteViews, boolean isFullView) {
        DebugLog.logd("initIntent");
        // When ads cannot be shown, returns before wiring anything, so the more-details and close
        // buttons get no click handlers.
        if (!AppBase.getInstance().canShowAds()) return;
        Intent[] intents = {new Intent(context, FirstMenuSettingActivity.class)};
        int sdk = Build.VERSION.SDK_INT;
        // Both PendingIntents use request code 1, but one is an activity intent and the other a
        // broadcast, so they do not collide.
        PendingIntent pendingIntentDetails = PendingIntent.getActivities(context, 1,
                intents, sdk >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btn_more_details_weather_news, pendingIntentDetails);

        Intent intentClose = new Intent(context, NotificationNewReceiver.class);
        intentClose.putExtra("notifyID", 101);
        PendingIntent pendingIntentClose = PendingIntent.getBroadcast(context, 1,
                intentClose, sdk >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btn_close_weather_news, pendingIntentClose);
    }

    /**
     * Also returns early on null entity or settings, or when isFullView is false.
     */
    private void fillFullView(Context context, RemoteViews remoteViews, WeatherEntity entityResponse, AppSettings settings, boolean isFullView, String isLock) {
        if (entityResponse == null) return;
        if (settings == null) return;
        if (!isFullView) return;
        DebugLog.logd("inflateView");
        // The parsed value is discarded; a non-numeric offset throws NumberFormatException (null
        // throws NullPointerException), and this happens before any text is set.
        Float.parseFloat(entityResponse.offset);
        remoteViews.setTextViewText(R.id.tv_address_name_news, entityResponse.addressFormatted);
        remoteViews.setTextViewText(R.id.tv_temperature_news, WeatherTextUtils.formatTemperature(context, entityResponse.currently.temperature, settings));
        // Humidity is a fraction turned into a whole percentage, e.g. 0.63 gives 63.0, rounds to
        // 63, and shows "63%".
        remoteViews.setTextViewText(R.id.tv_humidity_news, Math.round(entityResponse.currently.humidity * 100.0) + "%");
        remoteViews.setTextViewText(R.id.tv_temperature_type_news, settings.temperature);
        remoteViews.setTextViewText(R.id.tv_status_summary_news, WeatherUtils.translateSummary(entityResponse.currently.summary, context));
        remoteViews.setImageViewResource(R.id.iv_status_weather_news, WeatherUtils.getWeatherIcon(entityResponse.currently.icon, true));
    }

    /**
     * Has no null checks of its own and relies on pushNotification's; sets the same fields as
     * fillFullView except humidity.
     */
    private void fillSimpleView(Context context, RemoteViews remoteViews, WeatherEntity entityResponse, AppSettings settings, boolean isFullView, String isLock) {
        remoteViews.setTextViewText(R.id.tv_address_name_news, entityResponse.addressFormatted);
        remoteViews.setTextViewText(R.id.tv_temperature_news, WeatherTextUtils.formatTemperature(context, entityResponse.currently.temperature, settings));
        remoteViews.setTextViewText(R.id.tv_temperature_type_news, settings.temperature);
        remoteViews.setTextViewText(R.id.tv_status_summary_news, WeatherUtils.translateSummary(entityResponse.currently.summary, context));
        remoteViews.setImageViewResource(R.id.iv_status_weather_news, WeatherUtils.getWeatherIcon(entityResponse.currently.icon, true));
    }

}
