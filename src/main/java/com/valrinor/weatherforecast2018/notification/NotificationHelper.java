/*
 * Builds and posts the app's weather notifications: a daily summary, a persistent ongoing card
 * with the current temperature, a precipitation alert and a warmer-or-cooler-tomorrow alert.
 * Temperatures come from a WeatherEntity in °F and are converted when AppSettings.temperature is
 * C. On Android 8 and later each method creates its channel before posting, and creating an
 * existing channel again is harmless. Tapping opens FirstMenuSettingActivity, or MainScreen for
 * the ongoing card, as a new, cleared task.
 */
package com.valrinor.weatherforecast2018.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.Currently;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.interfaces.firstmenu.FirstMenuSettingActivity;
import com.valrinor.weatherforecast2018.interfaces.home.MainScreen;
import com.valrinor.weatherforecast2018.utils.BackgroundResolver;
import com.valrinor.weatherforecast2018.utils.WeatherTextUtils;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.utility.DebugLog;

public class NotificationHelper {
    /**
     * A fixed id, so each showOngoingNotification call replaces the notification already shown
     * instead of adding another.
     */
    public static int ongoingNotificationId = 112233;

    /**
     * Posts nothing when the context, settings or entity is null, or when daily notifications are
     * turned off in settings.
     */
    public static void pushDailyNotification(Context context, int currentLocationId, AppSettings appSettings, WeatherEntity weatherEntity) {
        if (context == null) return;
        if (appSettings == null) return;
        if (!appSettings.isDailyNotification) return;
        if (weatherEntity == null) return;
        DebugLog.logd("Daily pushNotification :: ");
        Intent resultIntent = new Intent(context, FirstMenuSettingActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used
        // there; earlier versions reuse a matching intent and update its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, resultIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        Currently currently = weatherEntity.currently;
        // The default text is in °F; for example, 71.6 with a translated summary of Clear gives
        // "72°F (Clear)".
        String contentText = Math.round(currently.temperature) + "\u00b0F" + " (" + WeatherUtils.translateSummary(currently.summary, context) + ")";
        // A setting of C replaces the text with the converted value; any other unit keeps °F.
        if (appSettings.temperature.equals("C")) {
            contentText = Math.round(WeatherUtils.fahrenheitToCelsius(currently.temperature)) + "\u00b0C" + " (" + WeatherUtils.translateSummary(currently.summary, context) + ")";
        }
        int iconId = WeatherUtils.getWeatherIcon(currently.icon, false);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "weather_live");
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setContentTitle(weatherEntity.addressFormatted);
        mBuilder.setContentText(contentText);
        mBuilder.setSmallIcon(iconId);
        Notification notification = mBuilder.build();
        // The flags are OR-ed in so the builder's own flags stay: the notification closes on tap
        // and uses the default sound and vibration.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created after the build but before notify, the call that needs it, and
        // its id matches the one given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "weather_live";
            CharSequence channelName = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        // The id is the clock cast to int, so successive daily notifications usually get different
        // ids and stack instead of replacing one another.
        mNotificationManager.notify((int) System.currentTimeMillis(), notification);
    }

    /**
     * Shows the persistent card through a custom RemoteViews layout, and only when
     * isOngoingNotification is set. Without weather data it shows dashes with a default icon and
     * background. Any exception is logged and nothing is posted.
     */
    public static void showOngoingNotification(Context context, String addressName, AppSettings appSettings, WeatherEntity weatherEntity) {
        if (context == null) return;
        if (appSettings == null) return;
        if (!appSettings.isOngoingNotification) {
            return;
        }
        // The fallback branch below uses backgroundResId, so it is set first while still zero.
        if (WeatherUtils.backgroundResId == 0) WeatherUtils.resetBackgroundResId();

        try {
            int temperature;
            int displayTemperature;
            RemoteViews notifyView = new RemoteViews(context.getPackageName(), R.layout.layout_custom_notification);
            notifyView.setTextViewText(R.id.tv_notification_address_name, addressName);
            // The unit label is shown exactly as stored in settings, for example C or F.
            notifyView.setTextViewText(R.id.tv_notification_temperature_type, appSettings.temperature);
            Intent intent = new Intent(context, MainScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder notificationBuilder = new Notification.Builder(context);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentIntent(pIntent);
            notificationBuilder.setContent(notifyView);
            notificationBuilder.setOngoing(true);
            // From Android 8 a notification needs a channel, or it is dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("weather_ongoing", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
                notificationBuilder.setChannelId(channel.getId());
            }
            if (weatherEntity != null) {
                Currently currently = weatherEntity.currently;
                String summary = WeatherUtils.translateSummary(currently.summary, context);
                // Negative temperatures map to icon levels above the positive range
                if (appSettings.temperature.equals("F")) {
                    // For example, 23.4°F rounds to 23 and gives level 23. A reading of -5°F
                    // displays -5 but picks level 145, and -5°C picks level 65.
                    temperature = (int) Math.round(currently.temperature);
                    displayTemperature = temperature;
                    if (temperature < 0)
                        temperature = -temperature + 140;
                } else {
                    temperature = (int) Math.round(WeatherUtils.fahrenheitToCelsius(currently.temperature));
                    displayTemperature = temperature;
                    if (temperature < 0)
                        temperature = -temperature + 60;
                }
                // The second argument is the drawable level, which picks the image shown from the
                // temp_image_f level-list.
                notificationBuilder.setSmallIcon(R.drawable.temp_image_f, temperature);
                notifyView.setTextViewText(R.id.tv_notification_weather_summary, summary);
                notifyView.setTextViewText(R.id.tv_notification_temperature, String.valueOf(displayTemperature));
                // When weather data is present, the entity's formatted address replaces the
                // addressName set earlier.
                notifyView.setTextViewText(R.id.tv_notification_address_name, weatherEntity.addressFormatted);
                notifyView.setImageViewResource(R.id.iv_large_weather, WeatherUtils.getWeatherIcon(currently.icon, true));
                notifyView.setImageViewResource(R.id.iv_notification_background, BackgroundResolver.getWidgetBackground(weatherEntity.currently.icon));
            } else {
                notificationBuilder.setSmallIcon(R.drawable.cloudy_mini);
                notifyView.setTextViewText(R.id.tv_notification_weather_summary, "--");
                notifyView.setTextViewText(R.id.tv_notification_temperature, "--");
                notifyView.setImageViewResource(R.id.iv_large_weather, R.drawable.cloudy_detail);
                notifyView.setImageViewResource(R.id.iv_notification_background, WeatherUtils.backgroundResId);
            }
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = notificationBuilder.build();
            // Plain assignment leaves FLAG_NO_CLEAR as the only flag, replacing those the builder
            // set, so clearing all notifications does not remove this one.
            notification.flags = Notification.FLAG_NO_CLEAR;
            mNotificationManager.notify(ongoingNotificationId, notification);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Posts a high-importance rain alert under the fixed id 1131, so a newer alert replaces the
     * previous one. The context must not be null.
     */
    public static void showPrecipitationNotification(Context context, String addressName, String summary, int precipProbability) {
        String contentText = WeatherTextUtils.trimLocation(addressName) + " - " + summary + " " + context.getString(R.string.lbl_probability_of_precipitation) + " %";
        // The label's %1$s placeholder is filled by plain text replacement. For example, 60 takes
        // its place, followed by the appended space and percent sign.
        contentText = contentText.replace("%1$s", String.valueOf(precipProbability));

        Intent resultIntent = new Intent(context, FirstMenuSettingActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, resultIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "Precipitation_notification");
        // On Android 8 and later, the builder's channel id is replaced by channel_05, the channel
        // created here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "channel_05";
            CharSequence channelName = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            mNotificationManager.createNotificationChannel(notificationChannel);
            mBuilder.setChannelId(channelId);
        }
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setContentTitle(context.getString(R.string.lbl_description_alerts));
        mBuilder.setContentText(contentText);
        mBuilder.setSmallIcon(R.drawable.ic_rain);

        // BigTextStyle lets the full text expand past a single line.
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(contentText);
        mBuilder.setStyle(bigText);
        mBuilder.setAutoCancel(true);
        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(1131, notification);
    }

    /**
     * Compares today's daily high with tomorrow's and posts only when they differ by at least 3
     * degrees in the user's unit. It reads daily.data entries 0 and 1, so two days must be
     * present, and appSettings must not be null. The fixed id 1129 makes each new alert replace
     * the last one.
     */
    public static void showTemperatureChangeNotification(Context context, AppSettings appSettings, WeatherEntity weatherEntity) {
        if (context == null) return;
        if (weatherEntity == null) return;
        String contentText = "";
        boolean coolerTomorrow = false;
        boolean warmerTomorrow = false;

        double todayMin = 0;
        double tomorrowMin = 0;
        double tomorrowMax = 0;
        // Daily values are stored in °F: used as they are for F and converted for C. A unit other
        // than C or F leaves all three at 0, so nothing is posted.
        if (appSettings.temperature.equalsIgnoreCase("C")) {
            // todayMin takes day 0's temperatureMax, so the comparison below sets a high against a
            // high.
            todayMin = Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.daily.data.get(0).temperatureMax));
            tomorrowMin = Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.daily.data.get(1).temperatureMin));
            tomorrowMax = Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.daily.data.get(1).temperatureMax));
        }
        if (appSettings.temperature.equalsIgnoreCase("F")) {
            todayMin = Math.round(weatherEntity.daily.data.get(0).temperatureMax);
            tomorrowMin = Math.round(weatherEntity.daily.data.get(1).temperatureMin);
            tomorrowMax = Math.round(weatherEntity.daily.data.get(1).temperatureMax);
        }

        // For example, 20 today against 24 tomorrow gives bound 4 and sets warmerTomorrow. 20
        // against 22 gives 2, and the method returns without posting.
        int bound = (int) Math.round(Math.abs(tomorrowMax - todayMin));
        if (todayMin > tomorrowMax && bound >= 3) {
            coolerTomorrow = true;
        }
        if (todayMin < tomorrowMax && bound >= 3) {
            warmerTomorrow = true;
        }
        if (!coolerTomorrow && !warmerTomorrow) return;
        // At most one flag can be true, since they require todayMin and tomorrowMax to differ in
        // opposite directions.
        if (warmerTomorrow) {
            contentText += context.getString(R.string.speak_highest_temperature_is);
            contentText += " " + context.getString(R.string.temperature_change_notification_message);
            // The placeholders are %1$s for tomorrow's temperature, %2$s for the place, %3$s for
            // the size of the change and %4$s for the warmer or cooler word.
            contentText = contentText.replace("%1$s", (int) tomorrowMax + "");
            contentText = contentText.replace("%2$s", weatherEntity.addressFormatted);
            contentText = contentText.replace("%3$s", bound + "");
            contentText = contentText.replace("%4$s", context.getString(R.string.temperature_change_notification_warmer));
        }
        if (coolerTomorrow) {
            // Assigning instead of appending starts the text afresh. The warmer branch did not
            // run, because only one flag is set.
            contentText = context.getString(R.string.speak_lowest_temperature_is);
            contentText += " " + context.getString(R.string.temperature_change_notification_message);
            contentText = contentText.replace("%1$s", (int) tomorrowMin + "");
            contentText = contentText.replace("%2$s", weatherEntity.addressFormatted);
            contentText = contentText.replace("%3$s", bound + "");
            contentText = contentText.replace("%4$s", context.getString(R.string.temperature_change_notification_cooler));
        }
        Intent resultIntent = new Intent(context, FirstMenuSettingActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, resultIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "Temperature_notification");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "channel_02";
            // The channel name and the notification title both use the settings row label.
            CharSequence channelName = context.getString(R.string.temperture_change_notification_settings_row_label);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            mNotificationManager.createNotificationChannel(notificationChannel);
            mBuilder.setChannelId(channelId);
        }
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setContentTitle(context.getString(R.string.temperture_change_notification_settings_row_label));
        mBuilder.setContentText(contentText);
        mBuilder.setSmallIcon(R.mipmap.ic_app);

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(contentText);
        mBuilder.setStyle(bigText);
        mBuilder.setAutoCancel(true);
        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(1129, notification);
    }
}
