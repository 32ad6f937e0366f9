/*
 * Gathers static helpers for the weather screens and widgets: formatting forecast timestamps in a
 * named zone (some methods take seconds, some milliseconds), mapping forecast codes, moon phases,
 * UV values and water levels to localized strings and drawables, unit conversions, image loading
 * through GlideHelper, dialogs and toasts, and update broadcasts to the home-screen widget
 * providers. Several methods work as pairs that must stay in step: buildCacheKey with
 * parseCacheKey, encodeCompressed with decodeCompressed, getLockScreenLabels with
 * getLockScreenKeys, and getDayPeriodIndex feeding getDayPeriodNames. The static progressDialog is
 * shared state owned by showProgress and dismissProgressDialog, which must be called in that order
 * to close what was opened. updateWidgets refreshes the widget providers by calling
 * updateAllWidgets before the classic WidgetProvider.
 */
package com.valrinor.weatherforecast2018.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.valrinor.weatherforecast2018.AppBase;
import com.valrinor.weatherforecast2018.AppConfig;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.wallpaper.Photo;
import com.valrinor.weatherforecast2018.core.models.weather.DataHour;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.interfaces.customviews.GlideHelper;
import com.valrinor.weatherforecast2018.interfaces.lockscreen.LockScreen;
import com.valrinor.weatherforecast2018.interfaces.search.models.AddressComponent;
import com.valrinor.weatherforecast2018.interfaces.widget.WidgetProvider;
import com.valrinor.weatherforecast2018.interfaces.widget.WidgetProvider_4x1;
import com.valrinor.weatherforecast2018.interfaces.widget.WidgetProvider_4x2;
import com.valrinor.weatherforecast2018.interfaces.widget.WidgetProvider_4x3;
import com.valrinor.weatherforecast2018.interfaces.widget.WidgetProvider_5x1;
import com.valrinor.weatherforecast2018.interfaces.widget.WidgetProvider_5x2;
import com.valrinor.weatherforecast2018.interfaces.widget.WidgetProvider_5x3;
import com.valrinor.weatherforecast2018.interfaces.widget.hourly.HourlyWidgetProvider_4x4;
import com.valrinor.weatherforecast2018.interfaces.widget.hourly.WidgetProvider_5x4;
import com.valrinor.weatherforecast2018.interfaces.widget.transparent.TransparentWeatherWidget;
import com.valrinor.weatherforecast2018.interfaces.widget.transparent.WidgetTransparentProvider_4x1;
import com.valrinor.weatherforecast2018.interfaces.widget.transparent.WidgetTransparentProvider_4x2;
import com.valrinor.weatherforecast2018.interfaces.widget.transparent.WidgetTransparentProvider_4x3;
import com.valrinor.weatherforecast2018.interfaces.widget.transparent.WidgetTransparentProvider_4x4;
import com.valrinor.weatherforecast2018.interfaces.widget.transparent.WidgetTransparentProvider_5x1;
import com.valrinor.weatherforecast2018.interfaces.widget.transparent.WidgetTransparentProvider_5x2;
import com.valrinor.weatherforecast2018.interfaces.widget.transparent.WidgetTransparentProvider_5x4;
import com.valrinor.weatherforecast2018.services.LocationService;
import com.valrinor.weatherforecast2018.ads.TimeFormatter;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class WeatherUtils {
    /**
     * Holds the one dialog opened by showProgress; dismissProgressDialog closes it and sets it
     * back to null, so at most one such dialog is tracked at a time. showProgressDialog does not
     * use this field.
     */
    private static ProgressDialog progressDialog;
    /**
     * Public and mutable; it starts as the splash background, and resetBackgroundResId restores
     * that same value.
     */
    public static int backgroundResId = R.drawable.bg_splash;
    public static String displayLanguage = "";
    public static int addressCount = 1;

    /**
     * Formats a time given in seconds since the epoch as a two-digit month, a slash and a
     * two-digit day; a null zone leaves the formatter in the device zone.
     */
    public static String formatShortDate(long time, String timeZone) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd");
        if (timeZone != null)
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
        // Multiplying by 1000 turns the seconds into the milliseconds that SimpleDateFormat
        // expects.
        return format.format(time * 1000);
    }

    /**
     * Returns the localized weekday name for a time in seconds, read in the given zone or in the
     * device zone when the zone is null. DAY_OF_WEEK is always one of the seven cases, so the
     * empty starting value is always replaced.
     */
    public static String getDayName(long time, String timeZone, Context context) {
        Calendar calendar = new GregorianCalendar();
        if (timeZone != null)
            calendar = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
        calendar.setTimeInMillis(time * 1000);
        String day = "";
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                day = context.getString(R.string.day_sunday);
                break;
            case Calendar.MONDAY:
                day = context.getString(R.string.day_monday);
                break;
            case Calendar.TUESDAY:
                day = context.getString(R.string.day_tuesday);
                break;
            case Calendar.WEDNESDAY:
                day = context.getString(R.string.day_wednesday);
                break;
            case Calendar.THURSDAY:
                day = context.getString(R.string.day_thursday);
                break;
            case Calendar.FRIDAY:
                day = context.getString(R.string.day_friday);
                break;
            case Calendar.SATURDAY:
                day = context.getString(R.string.day_saturday);
                break;
        }
        return day;
    }

    /**
     * Unlike formatShortDate, the time here is already in milliseconds and is not multiplied;
     * format is any SimpleDateFormat pattern, and a null zone formats in the device zone.
     */
    public static String formatTimeInZone(long time, String timeZone, String format) {
        Calendar calendar = new GregorianCalendar();
        if (timeZone != null)
            calendar = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
        calendar.setTimeInMillis(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        if (timeZone != null)
            dateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
        return dateFormat.format(time);
    }

    public static void resetBackgroundResId() {
        backgroundResId = R.drawable.bg_splash;
    }

    /**
     * Builds a photo URL: the pattern from AppConfig receives photo.farm through String.format,
     * then server, id and secret are appended as server/id_secret.jpg. A null photo yields an
     * empty string, which loadImage treats as missing and answers with its placeholder.
     */
    public static String buildPhotoUrl(Photo photo) {
        if (photo == null)
            return "";
        return (String.format(AppConfig.getPhotoUrl(AppBase.getInstance()), photo.farm) + photo.server + "/" + photo.id + "_" + photo.secret + ".jpg").trim();
    }

    /**
     * Opens the store listing for a fixed package id, first through the market: scheme that a
     * store app handles; when no activity handles that scheme, the same listing opens as a web
     * page instead.
     */
    public static void openAppInStore(Context context) {
        try {
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + "com.example.weatherforecast2018pro")));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + "com.example.weatherforecast2018pro")));
        }
    }

    /**
     * Returns the hour for a time in seconds, 0 to 23 with format24h and 1 to 12 from the "hh"
     * pattern otherwise; for example 00:30 gives 0 in 24-hour mode and 12 in 12-hour mode.
     */
    public static int getHourOfDay(long time, String timeZone, boolean format24h) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH");
        if (!format24h) {
            simpleDateFormat = new SimpleDateFormat("hh");
        }
        if (timeZone != null)
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
        return Integer.parseInt(simpleDateFormat.format(time * 1000));
    }

    /**
     * Only chooses between the "HH:mm" and "hh:mm" patterns, and the 12-hour one carries no AM/PM
     * marker; the time and the int zone value pass unchanged to TimeFormatter.formatTime.
     */
    public static String formatHourMinute(long time, int timeZone, boolean format24h) {
        String formatHM = "HH:mm";
        if (!format24h) {
            formatHM = "hh:mm";
        }
        return TimeFormatter.formatTime(time, timeZone, formatHM);
    }

    /**
     * Joins time, latitude and longitude with underscores and ends with one more underscore, so
     * 1000, 1.5 and 2.5 give "1000_1.5_2.5_"; parseCacheKey reads this layout back.
     */
    public static String buildCacheKey(long time, double latitude, double longitude) {
        return (time + "_" + latitude + "_" + longitude + "_").trim();
    }

    /**
     * Maps an icon code from the forecast data to a drawable, the large one when isDetail is true
     * and the small one otherwise. Matching is exact and case-sensitive; null and any unmatched
     * code both fall back to the cloudy pair, and "clear-night" uses the sleep drawables.
     */
    public static int getWeatherIcon(String icon, boolean isDetail) {
        int resId = 0;
        if (icon == null) {
            if (isDetail)
                return R.drawable.cloudy_detail;
            else
                return R.drawable.cloudy_mini;
        }
        switch (icon) {
            case "clear-day":
                resId = isDetail ? R.drawable.sun_detail : R.drawable.sun_mini;
                break;
            case "wind":
                resId = isDetail ? R.drawable.windy_detail : R.drawable.windy_mini;
                break;
            case "fog":
                resId = isDetail ? R.drawable.fog_detail : R.drawable.fog_mini;
                break;
            case "rain":
                resId = isDetail ? R.drawable.rain_detail : R.drawable.rain_mini;
                break;
            case "snow":
                resId = isDetail ? R.drawable.snow_detail : R.drawable.snow_mini;
                break;
            case "clear-night":
                resId = isDetail ? R.drawable.sleep_detail : R.drawable.sleep_mini;
                break;
            case "partly-cloudy-day":
                resId = isDetail ? R.drawable.partly_day_detail : R.drawable.partly_day_mini;
                break;
            case "partly-cloudy-night":
                resId = isDetail ? R.drawable.partly_night_detail : R.drawable.partly_night_mini;
                break;
            case "cloudy":
                resId = isDetail ? R.drawable.cloudy_detail : R.drawable.cloudy_mini;
                break;
            default:
                resId = isDetail ? R.drawable.cloudy_detail : R.drawable.cloudy_mini;
        }
        return resId;
    }

    /**
     * Returns four localized period labels, starting with the period that holds the given time and
     * continuing through the next three, wrapping past midnight. For example 15:00 gives index 3,
     * so the labels read afternoon, evening, night, over night. getDayPeriodIndex only returns 0
     * to 5, so the empty array is not returned for a valid hour.
     */
    public static String[] getDayPeriodNames(long time, String timeZone, Context context) {
        String[] strings = {};
        switch (getDayPeriodIndex(time, timeZone)) {
            case 0:
                strings = new String[]{context.getString(R.string.txt_over_night), context.getString(R.string.txt_early_morning), context.getString(R.string.txt_morning), context.getString(R.string.txt_afternoon)};
                break;
            case 1:
                strings = new String[]{context.getString(R.string.txt_early_morning), context.getString(R.string.txt_morning), context.getString(R.string.txt_afternoon), context.getString(R.string.txt_evening)};
                break;
            case 2:
                strings = new String[]{context.getString(R.string.txt_morning), context.getString(R.string.txt_afternoon), context.getString(R.string.txt_evening), context.getString(R.string.txt_night)};
                break;
            case 3:
                strings = new String[]{context.getString(R.string.txt_afternoon), context.getString(R.string.txt_evening), context.getString(R.string.txt_night), context.getString(R.string.txt_over_night)};
                break;
            case 4:
                strings = new String[]{context.getString(R.string.txt_evening), context.getString(R.string.txt_night), context.getString(R.string.txt_over_night), context.getString(R.string.txt_early_morning)};
                break;
            case 5:
                strings = new String[]{context.getString(R.string.txt_night), context.getString(R.string.txt_over_night), context.getString(R.string.txt_early_morning), context.getString(R.string.txt_morning)};
                break;
        }
        return strings;
    }

    /**
     * Buckets the hour of a time given in milliseconds, not seconds, into six periods: 0–3 gives
     * 0, 4–7 gives 1, 8–12 gives 2, 13–17 gives 3, 18–20 gives 4 and 21–23 gives 5. A null zone
     * reads the hour in the device zone.
     */
    public static int getDayPeriodIndex(long time, String timeZone) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH");
        if (timeZone != null)
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
        int hour = Integer.parseInt(simpleDateFormat.format(time));
        // 3 is the starting value because the hours 13 to 17 match none of the branches below and
        // must keep it.
        int dayPeriodIndex = 3;
        if (0 <= hour && hour <= 3)
            dayPeriodIndex = 0;
        else if (hour <= 7)
            dayPeriodIndex = 1;
        else if (hour <= 12)
            dayPeriodIndex = 2;
        else if (hour > 17)
            dayPeriodIndex = hour <= 20 ? 4 : 5;
        return dayPeriodIndex;
    }

    /**
     * Averages precipIntensity over four blocks of four consecutive hours, entries 0–3, 4–7, 8–11
     * and 12–15, giving four values; intensities 0, 0.2, 0.4 and 0.2 in the first block give 0.2.
     * An empty list returns an empty list, but a non-empty one needs at least 16 entries or get
     * throws IndexOutOfBoundsException.
     */
    public static List<Double> averagePrecipIntensity(List<DataHour> dataHourList) {
        List<Double> precipIntensityList = new ArrayList<>();
        if (!dataHourList.isEmpty()) {
            double precipIntensity1 = (dataHourList.get(0).precipIntensity + dataHourList.get(1).precipIntensity + dataHourList.get(2).precipIntensity + dataHourList.get(3).precipIntensity) / 4;
            double precipIntensity2 = (dataHourList.get(4).precipIntensity + dataHourList.get(5).precipIntensity + dataHourList.get(6).precipIntensity + dataHourList.get(7).precipIntensity) / 4;
            double precipIntensity3 = (dataHourList.get(8).precipIntensity + dataHourList.get(9).precipIntensity + dataHourList.get(10).precipIntensity + dataHourList.get(11).precipIntensity) / 4;
            double precipIntensity4 = (dataHourList.get(12).precipIntensity + dataHourList.get(13).precipIntensity + dataHourList.get(14).precipIntensity + dataHourList.get(15).precipIntensity) / 4;
            precipIntensityList.add(precipIntensity1);
            precipIntensityList.add(precipIntensity2);
            precipIntensityList.add(precipIntensity3);
            precipIntensityList.add(precipIntensity4);
        }
        return precipIntensityList;
    }

    /**
     * Builds an id from the current time in milliseconds, an underscore and 20 characters drawn
     * from A–Z and 0–9; createAddress uses it for new addresses. Two ids made in the same
     * millisecond differ only in the random tail.
     */
    public static String generateId() {
        StringBuilder sb = new StringBuilder(String.valueOf(System.currentTimeMillis()));
        sb.append("_");
        String sliceCharacters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        for (int i = 0; i < 20; i++) {
            sb.append(sliceCharacters.charAt(new Random().nextInt(sliceCharacters.length())));
        }
        return sb.toString();
    }

    /**
     * Reads the platform dimension navigation_bar_height by name and returns it in pixels; when
     * the system has no such resource the lookup gives 0 and so does this method. The size is
     * returned whether or not a bar is shown, and hasNavigationBar is the separate check for that.
     */
    @SuppressLint("NewApi")
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }

    /**
     * Maps a phase between 0 and 1 to a localized name. The quarter points 0, 0.25, 0.5, 0.75 and
     * 1 match only by exact equality, so 0.2500001 falls into the gibbous range, and 0.3 gives
     * waxing gibbous. Values outside 0 to 1, and NaN, give an empty string.
     */
    public static String getMoonPhaseName(double phase, Context context) {
        if (context == null) {
            return "";
        }
        String phaseName = "";
        if (phase == 0)
            phaseName = context.getString(R.string.txt_new_moon);
        else if (0 < phase && phase < 0.25)
            phaseName = context.getString(R.string.txt_waxing_crescent);
        else if (phase == 0.25)
            phaseName = context.getString(R.string.txt_first_quarter);
        else if (0.25 < phase && phase < 0.5)
            phaseName = context.getString(R.string.txt_waxing_gibbous);
        else if (phase == 0.5)
            phaseName = context.getString(R.string.txt_full_moon);
        else if (0.5 < phase && phase < 0.75)
            phaseName = context.getString(R.string.txt_waning_gibbous);
        else if (phase == 0.75)
            phaseName = context.getString(R.string.txt_third_quarter);
        else if (0.75 < phase && phase < 1)
            phaseName = context.getString(R.string.txt_waning_crescent);
        else if (phase == 1)
            phaseName = context.getString(R.string.txt_dark_moon);
        return phaseName;
    }

    /**
     * Translates a summary only when it exactly matches one of the listed English phrases, letter
     * case included, so "light rain" in lower case comes back unchanged. A null context or summary
     * gives an empty string.
     */
    public static String translateSummary(String summary, Context context) {
        if (context == null || summary == null)
            return "";

        String nameKey = "";
        try {
            switch (summary) {
                case "Clear":
                    nameKey = context.getString(R.string.txt_clear);
                    break;
                case "Mostly Cloudy":
                    nameKey = context.getString(R.string.txt_mostly_cloudy);
                    break;
                case "Drizzle":
                    nameKey = context.getString(R.string.txt_drizzle);
                    break;
                case "Heavy Rain":
                    nameKey = context.getString(R.string.heavy_rain);
                    break;
                case "Light Rain":
                    nameKey = context.getString(R.string.txt_light_rain);
                    break;
                case "Overcast":
                    nameKey = context.getString(R.string.txt_overcast);
                    break;
                case "Partly Cloudy":
                    nameKey = context.getString(R.string.txt_partly_cloudy);
                    break;
                case "Rain":
                    nameKey = context.getString(R.string.txt_rain);
                    break;
                case "Rain and Breezy":
                    nameKey = context.getString(R.string.txt_rain_breezy);
                    break;
                default:
                    // Unknown summaries are returned untranslated
                    nameKey = summary;
                    break;
            }
        } catch (Exception e) {
            // An exception from a resource lookup is logged and leaves nameKey at the empty string
            // it started with.
            DebugLog.loge(e);
        }

        return nameKey;
    }

    /**
     * Bands are: below 3 low, 3 up to 6 moderate, 6 up to 8 high, 8 up to 11 very high, and 11 or
     * more extreme; for example 7.5 gives high. NaN fails every comparison and is labelled
     * extreme.
     */
    public static String getUvIndexLabel(Context context, float uvIndex) {
        if (uvIndex < 3)
            return context.getString(R.string.lbl_low);
        else if (uvIndex < 6)
            return context.getString(R.string.lbl_moderate);
        else if (uvIndex < 8)
            return context.getString(R.string.lbl_high);
        else if (uvIndex < 11)
            return context.getString(R.string.lbl_very_high);

        return context.getString(R.string.lbl_extreme);
    }

    /**
     * A wind speed in mph, written in the unit that the settings choose: "12.9 km/h" or "8.0 mph".
     */
    public static String formatWindSpeed(Context context, double mph) {
        StringBuilder sb = new StringBuilder();
        DecimalFormat format = new DecimalFormat("#0.0");
        // Only the exact stored value "Kmh" switches to kilometres per hour; any other value,
        // including another letter case, prints miles per hour. milesToKm does the conversion and
        // the one-decimal pattern rounds it.
        if (AppDataStore.getAppSettings(context).windSpeed.equals("Kmh")) {
            sb.append(format.format(milesToKm(mph))).append(" ").append(context.getString(R.string.lbl_kmh));
        } else {
            sb.append(format.format(mph)).append(" ").append(context.getString(R.string.lbl_mph));
        }
        return sb.toString().trim();
    }

    /**
     * Reads the system boolean config_showNavigationBar by name; when that resource is missing the
     * id is 0 and the method reports no bar.
     */
    public static boolean hasNavigationBar(Resources resources) {
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    /**
     * Checks the two-byte gzip header signature 0x1f 0x8b, written here as signed Java bytes. The
     * array must hold at least two bytes; decompress only rejects empty input, so a one-byte array
     * throws inside its try block and decompress returns an empty string.
     */
    private static boolean isGzipped(byte[] bArr) {
        return bArr[0] == 31 && bArr[1] == -117;
    }

    public static boolean isFeatureEnabled() {
        return false;
    }

    /**
     * Compares the temperature setting with "F" ignoring case, so "f" also counts as Fahrenheit
     * and any other value does not.
     */
    public static boolean isFahrenheit(Context context) {
        return AppDataStore.getAppSettings(context).temperature.equalsIgnoreCase("F");
    }

    /**
     * Reports only whether the GPS provider is switched on, not network location and not whether
     * location permission was granted.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * A null context counts as offline; otherwise connected means an active network exists and
     * reports itself connected.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = connectivityManager.getActiveNetworkInfo() != null &&
                connectivityManager.getActiveNetworkInfo().isConnected();
        return isConnected;
    }

    /**
     * Labels for the three lock-screen unlock styles, in the same order as getLockScreenKeys, so
     * index i of one array describes index i of the other.
     */
    public static String[] getLockScreenLabels(Context context) {
        return new String[]{
                context.getString(R.string.lbl_unlock_button),
                context.getString(R.string.lbl_slide_upward),
                context.getString(R.string.lbl_slide_right)
        };
    }

    /**
     * Stored keys paired by position with getLockScreenLabels; reordering one array without the
     * other mismatches every label after the change.
     */
    public static String[] getLockScreenKeys() {
        return new String[]{"unlockButton", "slideUpward", "slideRight"};
    }

    /**
     * Loads a URL into the view with centre-crop, showing resId while loading and on error. A null
     * or empty URL loads resId through loadIconPlaceholder instead, and with a null context that
     * helper returns early, leaving the view unchanged.
     */
    public static void loadImage(Context context, ImageView imageView, String url, int resId) {
        if (url == null || url.isEmpty() || context == null) {
            loadIconPlaceholder(context, resId, imageView);
            return;
        }
        try {
            GlideHelper.with(context).loadUrl(url).centerCrop().error(resId).placeholder(resId).into(imageView);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Like loadImage but takes any model that GlideHelper.loadObject accepts and reports success
     * or failure to the listener. There is no empty-URL fallback here; the model is passed on as
     * given.
     */
    public static void loadImageWithListener(Context context, Object url, int resId, ImageView imageView, RequestListener<Drawable> listener) {
        if (context == null || imageView == null)
            return;

        try {
            GlideHelper.with(context).loadObject(url).centerCrop().error(resId).placeholder(resId).listener(listener).into(imageView);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Loads the URL as a Bitmap into a custom target rather than a view; with no URL or no context
     * the target is never handed to Glide.
     */
    public static void loadBitmap(Context context, String url, int resId, SimpleTarget<Bitmap> target) {
        if (url == null || url.isEmpty() || context == null) {
            return;
        }
        try {
            GlideHelper.with(context).asBitmap().load(url).centerCrop().error(resId).placeholder(resId).into(target);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Shows a local drawable scaled with centre-crop; loadIconFallback below does the same with
     * fit-centre, so the whole image stays visible instead of being cropped.
     */
    public static void loadIconPlaceholder(Context context, int resId, ImageView imageView) {
        if (context == null || imageView == null)
            return;
        try {
            GlideHelper.with(context).loadResourceId(resId).centerCrop().error(resId).placeholder(resId).into(imageView);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public static void loadIconFallback(Context context, int resId, ImageView imageView) {
        if (context == null || imageView == null)
            return;
        try {
            GlideHelper.with(context).loadResourceId(resId).fitCenter().error(resId).placeholder(resId).into(imageView);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Shows a short toast centred on screen and shifted 230 pixels down from the centre. An empty
     * text shows nothing, and the text must not be null because isEmpty is called on it.
     */
    public static void showToast(Context context, String text) {
        if (!text.isEmpty()) {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 230);
            toast.show();
        }
    }

    /**
     * Builds, without showing, a cancelable dialog with only an OK button. Any exception while
     * building is logged and null is returned, so callers must check the result.
     */
    public static MaterialDialog buildOkDialog(Context context) {
        try {
            MaterialDialog.Builder mb = new MaterialDialog.Builder(context);
            mb.cancelable(true);
            mb.positiveText(context.getString(R.string.lbl_ok));
            return mb.build();
        } catch (Exception e) {
            DebugLog.loge(e);
            return null;
        }
    }

    /**
     * Shows a not-connected dialog whose positive button opens the system Wi-Fi settings. A
     * passed-in dialog that is still showing blocks a second one; the new dialog is stored only in
     * the local parameter and is not returned, so the caller's variable keeps its old value.
     */
    public static void showWifiDialog(Context context, MaterialDialog dialog) {
        if (dialog != null && dialog.isShowing())
            return;

        if (context == null)
            return;

        MaterialDialog.Builder mb = new MaterialDialog.Builder(context);
        mb.content(context.getString(R.string.lbl_alert_not_connect));
        mb.negativeText(context.getString(R.string.lbl_cancel));
        mb.positiveText(context.getString(R.string.lbl_turn_on));
        mb.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // From an Activity the settings screen starts for a result with request code 800,
                // delivered to that Activity's onActivityResult; any other Context starts it with
                // no result.
                if (context instanceof Activity)
                    ((Activity) context).startActivityForResult(intent, 800);
                else
                    context.startActivity(intent);
            }
        });

        dialog = mb.build();
        try {
            dialog.show();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public static void updateWidgets(Context context) {
        if (context == null)
            return;
        // Every other provider too, then the classic one below.
        updateAllWidgets(context);

        // The broadcast is addressed to WidgetProvider by class and carries the ids of its placed
        // instances, so only that provider and only those instances update. With no placed
        // instance the method returns before sending anything.
        try {
            Intent intent = new Intent(context, WidgetProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            ComponentName cn = new ComponentName(context, WidgetProvider.class);
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int ids[] = mgr.getAppWidgetIds(cn);
            if (ids == null || ids.length == 0)
                return;
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Looks for a running service whose class name equals the name of cls, using
     * ActivityManager.getRunningServices. Any exception, including a missing system service, is
     * swallowed and reported as not running.
     */
    public static boolean isServiceRunning(Context context, Class<?> cls) {
        if (context == null)
            return false;

        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (cls.getName().equals(service.service.getClassName())) {
                    DebugLog.loge(service.service.getClassName() + " is running");
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Draws count characters from the 62 digits and letters with SecureRandom; encodeCompressed
     * uses the result as padding that decodeCompressed later removes by position.
     */
    private static String randomAlphanumeric(int count) {
        String letters = "0123456789" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "abcdefghijklmnopqrstuvwxyz";
        SecureRandom rnd = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < count; i++) {
            sb.append(letters.charAt(rnd.nextInt(letters.length())));
        }
        return sb.toString();
    }

    // Gzip + Base64, padded with five random characters at the start, after the tenth character and at the end
    public static String encodeCompressed(String paramString) {
        byte[] compressed = gzipCompress(paramString);
        // Base64.DEFAULT breaks lines every 76 characters and ends the text with a newline, so no
        // line break falls within the first ten characters and removing newlines below does not
        // shift the inserted padding.
        String text = Base64.encodeToString(compressed, Base64.DEFAULT);
        String randomText = randomAlphanumeric(5);
        // With Base64 text B and five-character padding r1, r2 and r3, this step gives B[0..10) +
        // r1 + B[10..), and the next gives r2 + that + r3, which is exactly what decodeCompressed
        // undoes: drop the last five, then the first five, then characters 10 to 14.
        text = text.substring(0, 10) + randomText + text.substring(10);
        randomText = randomAlphanumeric(5);
        text = randomText + text + randomAlphanumeric(5);
        text = text.replace("\n", "");
        // The final URL encoding turns '+', '/' and '=' from the Base64 alphabet into percent
        // escapes; decodeCompressed does not reverse this step, so its input must already be
        // URL-decoded.
        text = urlEncode(text);
        return text;
    }

    /**
     * Removes encodeCompressed's padding by position and returns null for null or empty input and
     * for anything that fails, such as text shorter than 25 characters, the 15 padding characters
     * plus 10. The decompressed text is then URL-decoded, so a '+' inside it comes back as a
     * space.
     */
    public static String decodeCompressed(String paramString) {
        if (paramString == null || paramString.isEmpty())
            return null;
        try {
            String text = paramString.substring(0, paramString.length() - 5);
            text = text.substring(5);
            text = text.substring(0, 10) + text.substring(15);
            byte[] decoded = Base64.decode(text, Base64.DEFAULT);
            String str1 = decompress(decoded);
            str1 = urlDecode(str1);
            return str1;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gzips the UTF-8 bytes of the text in memory; the gzip stream must be closed before
     * toByteArray because closing writes the remaining compressed data and the trailer. Any
     * failure returns null.
     */
    private static byte[] gzipCompress(String text) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream(text.length());
            GZIPOutputStream gos = new GZIPOutputStream(os);
            gos.write(text.getBytes("UTF-8"));
            gos.close();
            byte[] compressed = os.toByteArray();
            os.close();
            return compressed;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null or empty input gives an empty string. Gzip data is inflated and read as UTF-8 line by
     * line, and the lines are joined with their line breaks dropped, so "a\nb" comes back as "ab";
     * other bytes are read directly in the platform default charset. Any exception is swallowed
     * and leaves the empty string.
     */
    private static String decompress(byte[] compressed) {
        if (compressed == null || compressed.length == 0) {
            return "";
        }
        String str = "";
        try {
            if (isGzipped(compressed)) {
                GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(compressed));
                BufferedReader bf = new BufferedReader(new InputStreamReader(gis, "UTF-8"));
                StringBuffer outStr = new StringBuffer();
                String line;
                while ((line = bf.readLine()) != null) {
                    outStr.append(line);
                }
                str = outStr.toString();
            } else {
                str = new String(compressed);
            }
        } catch (Exception ignored) {
        }
        return str;
    }

    /**
     * Null input, or input that cannot be decoded such as a malformed percent escape, gives an
     * empty string instead of throwing.
     */
    public static String urlDecode(String str) {
        if (str == null)
            return "";
        try {
            return URLDecoder.decode(str, "utf-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Null input gives an empty string; URLEncoder's form encoding turns spaces into '+' and
     * reserved characters into percent escapes.
     */
    public static String urlEncode(String str) {
        if (str == null)
            return "";
        try {
            return URLEncoder.encode(str, "utf-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reduces text to plain ASCII: NFD splits accented letters into a base letter plus combining
     * marks, which are then removed, and đ and Đ, which have no such split, are replaced first.
     * For example "Đà Lạt" becomes "Da Lat". Every other non-ASCII character is dropped, so text
     * in a non-Latin script loses all its letters. Null input is caught and returned as null.
     */
    public static String removeDiacritics(String str) {
        try {
            str = Normalizer.normalize(str, Normalizer.Form.NFD);
            str = str.replaceAll("\u0111", "d");
            str = str.replaceAll("\u0110", "D");
            str = str.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
            str = str.replaceAll("[^\\p{ASCII}]", "");
            str = str.replaceAll("\\p{M}", "");
        } catch (Exception ignored) {
        }
        return str;
    }

    /**
     * Formats a time in milliseconds with the device's short date pattern, read in the named zone.
     * If the zone id is not recognised or any step throws, the error is logged and UtilsLib
     * formats the time with the fixed pattern dd/MM/yyyy.
     */
    public static String formatLocalDate(Context context, long time, String timeZone) {
        try {
            DateTime dateTime = new DateTime(time).withZone(DateTimeZone.forID(timeZone));
            java.text.DateFormat format = DateFormat.getDateFormat(context.getApplicationContext());
            format.setTimeZone(dateTime.getZone().toTimeZone());
            return format.format(dateTime.getMillis());
        } catch (Exception e) {
            DebugLog.loge(e);
            return UtilsLib.getDateTime(time, "dd/MM/yyyy");
        }
    }

    /**
     * Places value on a 0 to 100 scale between min and max, rounded: value 30, min 10 and max 60
     * give 20 / 0.5 = 40. A value at or above max returns 100 without dividing, and a value below
     * min gives a negative result.
     */
    public static int getPercent(long value, long max, long min) {
        if (value >= max) {
            return 100;
        }
        return (int) Math.round((double) (value - min) / ((double) (max - min) / 100.0));
    }

    /**
     * Adds a leading zero only to single-digit non-negative values: 7 gives "07", while 12 and -3
     * stay "12" and "-3". padZeroLong applies the same rule to long values.
     */
    public static String padZero(int value) {
        String text = String.valueOf(value);
        return value < 10 && value >= 0 ? "0" + value : text;
    }

    public static String padZeroLong(long value) {
        String text = String.valueOf(value);
        return value < 10L && value >= 0L ? "0" + value : text;
    }

    /**
     * Reverse-geocodes the point with the device locale and returns the country code of the first
     * match. Geocoder.getFromLocation is synchronous, so this blocks the calling thread. No match,
     * or an IOException from the lookup, gives an empty string; the assembled address text only
     * goes to the verbose log.
     */
    public static String getCountryCode(double lat, double lng, Context context) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<android.location.Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            if (addresses == null || addresses.isEmpty())
                return "";
            android.location.Address address = addresses.get(0);
            String addressStr = "";
            addressStr += address.getAddressLine(0) + "\n";
            addressStr += address.getCountryName() + "\n";
            addressStr += address.getCountryCode() + "\n";
            addressStr += address.getAdminArea() + "\n";
            addressStr += address.getPostalCode() + "\n";
            addressStr += address.getSubAdminArea() + "\n";
            addressStr += address.getLocality() + "\n";
            addressStr += address.getSubThoroughfare();
            Log.v("IGA", "Address" + addressStr);

            return address.getCountryCode();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds a new Address with a fresh generateId id; the country code comes from getCountryCode,
     * so this call also blocks on the geocoder and stores an empty code when the lookup fails.
     */
    public static Address createAddress(String addressStr, String country, double lat, double lng, Context context) {
        Address address = new Address();
        address.id = WeatherUtils.generateId();
        address.formattedAddress = addressStr;
        address.latitude = lat;
        address.longitude = lng;
        address.country = country;
        address.country_code = WeatherUtils.getCountryCode(lat, lng, context);
        return address;
    }

    /**
     * Looks up a stored address by id and returns its country field when that is non-empty,
     * otherwise the text after the last comma of formattedAddress, untrimmed, so "Paris, France"
     * gives " France". No match, no comma or any exception gives an empty string.
     */
    public static String getCountryName(Context context, String addressId){
        try
        {
            Address address = AppDataStore.getAddressById(context, addressId);
            if(address != null)
            {
                if(!address.country.isEmpty())
                    return address.country;

                if (address.formattedAddress.contains(",")) {
                    String[] parts = address.formattedAddress.split("\\,");
                    return parts[parts.length-1];
                }
            }
        }catch (Exception e){}

        return "";
    }

    /**
     * Starts LocationService with the action string DETECT_CURRENT_LOCATION.
     */
    public static void startLocationService(Context context){
        Intent intent = new Intent(context, LocationService.class);
        intent.setAction("DETECT_CURRENT_LOCATION");
        context.startService(intent);
    }

    /**
     * Stops the LockScreen service only when isServiceRunning finds it; any exception is ignored.
     */
    public static void stopLockScreen(Context context){
        try
        {
            boolean hasService = isServiceRunning(context, LockScreen.class);
            if(hasService)
                context.stopService(new Intent(context, LockScreen.class));
        }catch (Exception e){}
    }

    /**
     * Divides by 0.03937, the number of inches in a millimetre, so a value in inches is printed in
     * millimetres with three decimals: 0.1 gives "2.540".
     */
    public static String formatInches(double value){
        return new DecimalFormat("#0.000").format(value/0.03937);
    }

    /**
     * Takes the long_name of the last address component as the country name; a null or empty
     * component list gives an empty string, but the component itself must not be null.
     */
    public static String getCountryFromComponent(AddressComponent component) {
        String countryName = "";
        if (component.address_components != null && !component.address_components.isEmpty()) {
            countryName = component.address_components.get(component.address_components.size() - 1).long_name;
        }

        DebugLog.loge("countryName: " + countryName);

        return countryName;
    }

    /**
     * 25 °C gives 77 °F; fahrenheitToCelsius below is the inverse, so 77 gives back 25.
     */
    public static double celsiusToFahrenheit(double celsius) {
        return 1.8 * celsius + 32;
    }

    public static double fahrenheitToCelsius(double fahrenheit ) {
        return (fahrenheit - 32) / 1.8;
    }

    /**
     * Divides by 0.62137 miles per kilometre, so 8 miles gives about 12.87 km; formatWindSpeed
     * uses this for the km/h display.
     */
    public static double milesToKm(double miles) {
        return miles / 0.62137;
    }

    /**
     * Multiplies by 1.46666667, so 30 gives 44.0000001.
     */
    public static double scaleSpeed(double speed) {
        return speed * 1.46666667;
    }

    /**
     * 10 mph gives about 8.69 knots.
     */
    public static double mphToKnots(double mph) {
        return mph * 0.86897624190065;
    }

    /**
     * Divides by 3600 seconds per hour and multiplies by 1609.344 metres per mile, so 10 mph gives
     * 4.4704 m/s.
     */
    public static double mphToMetersPerSecond(double mph) {
        return mph / 3600 * 1609.344;
    }

    /**
     * Reverses buildCacheKey: "1000_1.5_2.5_" gives 1000L, 1.5 and 2.5, since split drops the
     * trailing empty field. On a parse failure, or a null key, the error is logged and fields not
     * yet parsed stay 0, so three values, a Long and two Doubles, are always returned.
     */
    public static Object[] parseCacheKey(String cacheKey) {
        long time = 0;
        double lat = 0;
        double lng = 0;
        try {
            String[] keys = cacheKey.split("\\_");
            time = Long.parseLong(keys[0]);
            lat = Double.parseDouble(keys[1]);
            lng = Double.parseDouble(keys[2]);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return new Object[]{time, lat, lng};
    }

    /**
     * Formats a time in milliseconds with a Joda pattern in the named zone; if the zone id is
     * unknown the stack trace is printed and the device zone is used instead. The pattern is
     * parsed before the try, so an invalid pattern throws to the caller.
     */
    public static String formatDateTime(long time, String timeZone, String format) {
        DateTime dateTime = new DateTime(time);
        DateTimeFormatter fmt = DateTimeFormat.forPattern(format);
        try {
            dateTime = dateTime.withZone(DateTimeZone.forID(timeZone));
            return dateTime.toString(fmt);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dateTime.withZone(DateTimeZone.getDefault()).toString(fmt);
    }

    /**
     * Formats the current instant; a null or empty zone keeps the device zone, while an unknown
     * non-empty id makes forID throw to the caller.
     */
    public static String formatNow(String timeZone, String format) {
        DateTime dateTime = new DateTime();
        DateTime dt = dateTime.withZone(DateTimeZone.getDefault());
        if (timeZone != null && !timeZone.isEmpty()) {
            dt = dateTime.withZone(DateTimeZone.forID(timeZone));
        }
        DateTimeFormatter fmt = DateTimeFormat.forPattern(format);
        return dt.toString(fmt);
    }

    /**
     * Directions run clockwise from north in steps of 22.5 degrees, and the index rounds to the
     * nearest one: 350 gives (350 + 11.25) / 22.5 = 16.06, truncated to 16, and 16 % 16 = 0,
     * north; 100 gives 4.94, so index 4, east. The modulo folds angles from 348.75 up to 360 back
     * onto north.
     */
    public static String getWindDirection(double degree, Context context) {
        if (context == null) {
            return "";
        }
        String[] directions = new String[]{
                context.getString(R.string.direction_north),
                context.getString(R.string.direction_north_north_east),
                context.getString(R.string.direction_north_east),
                context.getString(R.string.direction_east_north_east),
                context.getString(R.string.direction_east),
                context.getString(R.string.direction_east_south_east),
                context.getString(R.string.direction_south_east),
                context.getString(R.string.direction_south_south_east),
                context.getString(R.string.direction_south),
                context.getString(R.string.direction_south_south_west),
                context.getString(R.string.direction_south_west),
                context.getString(R.string.direction_west_south_west),
                context.getString(R.string.direction_west),
                context.getString(R.string.direction_west_north_west),
                context.getString(R.string.direction_north_west),
                context.getString(R.string.direction_north_norh_west)
        };
        // 16 compass sectors of 22.5 degrees, centred on each direction
        return directions[(int) ((degree + 11.25) / 22.5) % 16];
    }

    /**
     * Sizes the view as a percentage of the screen, so height 40 on a screen 2000 pixels tall sets
     * 800 pixels. Passing -1 for either value leaves that dimension as it is. The view must
     * already have layout parameters, since the new sizes are written into them in place.
     */
    public static void setViewSize(Context context, View view, int width, int height) {
        if (context == null || view == null) {
            return;
        }
        int screenHeight = 0;
        int screenWidth = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        if (height != -1) {
            int actualHeight = screenHeight * height / 100;
            view.getLayoutParams().height = actualHeight;
        }
        if (width != -1) {
            int actualWidth = screenWidth * width / 100;
            view.getLayoutParams().width = actualWidth;
        }
    }

    /**
     * Opens and returns a separate cancelable spinner dialog that the caller must dismiss; it is
     * not stored in the shared progressDialog field. Returns null if creating or showing it fails.
     */
    public static ProgressDialog showProgressDialog(Context context, String message) {
        try {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(message);
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);
            dialog.show();
            return dialog;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Dismisses any dialog from an earlier call first, so it is not left open without a reference,
     * then opens a new one with the given message and keeps it in the shared field.
     */
    public static void showProgress(Context context, String title) {
        WeatherUtils.dismissProgressDialog();
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(title);
            progressDialog.show();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Does nothing when no dialog is tracked; otherwise dismisses it if it is still visible and
     * clears the field in both cases, so the next showProgress starts from empty.
     */
    public static void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Sends an update broadcast to each of sixteen widget provider classes in turn, each addressed
     * by class and carrying only that provider's placed widget ids; a provider with no placed
     * widget is skipped. All blocks share one try, so an exception for one provider stops the ones
     * after it and is only logged. WidgetProvider itself is not in this list; updateWidgets
     * handles it.
     */
    public static void updateAllWidgets(Context context) {
        try {
            Intent intent = new Intent(context, WidgetProvider_4x3.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            ComponentName cn = new ComponentName(context, WidgetProvider_4x3.class);
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int ids[] = mgr.getAppWidgetIds(cn);
            if (ids != null && ids.length > 0) {
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
            }

            Intent intent5x3 = new Intent(context, WidgetProvider_5x3.class);
            intent5x3.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            ComponentName cn5x3 = new ComponentName(context, WidgetProvider_5x3.class);
            AppWidgetManager mgr5x3 = AppWidgetManager.getInstance(context);
            int ids5x3[] = mgr5x3.getAppWidgetIds(cn5x3);
            if (ids5x3 != null && ids5x3.length > 0) {
                intent5x3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids5x3);
                context.sendBroadcast(intent5x3);
            }

            Intent intent4x4 = new Intent(context, HourlyWidgetProvider_4x4.class);
            intent4x4.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            ComponentName cn4x4 = new ComponentName(context, HourlyWidgetProvider_4x4.class);
            AppWidgetManager mgr4x4 = AppWidgetManager.getInstance(context);
            int ids4x4[] = mgr4x4.getAppWidgetIds(cn4x4);
            if (ids4x4 != null && ids4x4.length > 0) {
                intent4x4.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids4x4);
                context.sendBroadcast(intent4x4);
            }

            Intent intent5x4 = new Intent(context, WidgetProvider_5x4.class);
            intent5x4.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            ComponentName cn5x4 = new ComponentName(context, WidgetProvider_5x4.class);
            AppWidgetManager mgr5x4 = AppWidgetManager.getInstance(context);
            int ids5x4[] = mgr5x4.getAppWidgetIds(cn5x4);
            if (ids5x4 != null && ids5x4.length > 0) {
                intent5x4.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids5x4);
                context.sendBroadcast(intent5x4);
            }

            Intent intent4x1 = new Intent(context, WidgetProvider_4x1.class);
            intent4x1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            ComponentName cn4x1 = new ComponentName(context, WidgetProvider_4x1.class);
            AppWidgetManager mgr4x1 = AppWidgetManager.getInstance(context);
            int ids4x1[] = mgr4x1.getAppWidgetIds(cn4x1);
            if (ids4x1 != null && ids4x1.length > 0) {
                intent4x1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids4x1);
                context.sendBroadcast(intent4x1);
            }

            Intent intent5x1 = new Intent(context, WidgetProvider_5x1.class);
            intent5x1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            ComponentName cn5x1 = new ComponentName(context, WidgetProvider_5x1.class);
            AppWidgetManager mgr5x1 = AppWidgetManager.getInstance(context);
            int ids5x1[] = mgr5x1.getAppWidgetIds(cn5x1);
            if (ids5x1 != null && ids5x1.length > 0) {
                intent5x1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids5x1);
                context.sendBroadcast(intent5x1);
            }

            Intent intent4x2 = new Intent(context, WidgetProvider_4x2.class);
            intent4x2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            ComponentName cn4x2 = new ComponentName(context, WidgetProvider_4x2.class);
            AppWidgetManager mgr4x2 = AppWidgetManager.getInstance(context);
            int ids4x2[] = mgr4x2.getAppWidgetIds(cn4x2);
            if (ids4x2 != null && ids4x2.length > 0) {
                intent4x2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids4x2);
                context.sendBroadcast(intent4x2);
            }

            Intent intent5x2 = new Intent(context, WidgetProvider_5x2.class);
            intent5x2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            ComponentName cn5x2 = new ComponentName(context, WidgetProvider_5x2.class);
            AppWidgetManager mgr5x2 = AppWidgetManager.getInstance(context);
            int ids5x2[] = mgr5x2.getAppWidgetIds(cn5x2);
            if (ids5x2 != null && ids5x2.length > 0) {
                intent5x2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids5x2);
                context.sendBroadcast(intent5x2);
            }

            // The transparent providers repeat the same four steps, one block per class.
            Intent intentTransparent4x1 = new Intent(context, WidgetTransparentProvider_4x1.class);
            intentTransparent4x1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            ComponentName cnTransparent4x1 = new ComponentName(context, WidgetTransparentProvider_4x1.class);
            AppWidgetManager mgrTransparent4x1 = AppWidgetManager.getInstance(context);
            int idsTransparent4x1[] = mgrTransparent4x1.getAppWidgetIds(cnTransparent4x1);
            if (idsTransparent4x1 != null && idsTransparent4x1.length > 0) {
                intentTransparent4x1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsTransparent4x1);
                context.sendBroadcast(intentTransparent4x1);
            }

            Intent intentTransparent4x2 = new Intent(context, WidgetTransparentProvider_4x2.class);
            intentTransparent4x2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            ComponentName cnTransparent4x2 = new ComponentName(context, WidgetTransparentProvider_4x2.class);
            AppWidgetManager mgrTransparent4x2 = AppWidgetManager.getInstance(context);
            int idsTransparent4x2[] = mgrTransparent4x2.getAppWidgetIds(cnTransparent4x2);
            if (idsTransparent4x2 != null && idsTransparent4x2.length > 0) {
                intentTransparent4x2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsTransparent4x2);
                context.sendBroadcast(intentTransparent4x2);
            }

            Intent intentTransparent4x3 = new Intent(context, WidgetTransparentProvider_4x3.class);
            intentTransparent4x3.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            ComponentName cnTransparent4x3 = new ComponentName(context, WidgetTransparentProvider_4x3.class);
            AppWidgetManager mgrTransparent4x3 = AppWidgetManager.getInstance(context);
            int idsTransparent4x3[] = mgrTransparent4x3.getAppWidgetIds(cnTransparent4x3);
            if (idsTransparent4x3 != null && idsTransparent4x3.length > 0) {
                intentTransparent4x3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsTransparent4x3);
                context.sendBroadcast(intentTransparent4x3);
            }

            Intent intentTransparent4x4 = new Intent(context, WidgetTransparentProvider_4x4.class);
            intentTransparent4x4.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            ComponentName cnTransparent4x4 = new ComponentName(context, WidgetTransparentProvider_4x4.class);
            AppWidgetManager mgrTransparent4x4 = AppWidgetManager.getInstance(context);
            int idsTransparent4x4[] = mgrTransparent4x4.getAppWidgetIds(cnTransparent4x4);
            if (idsTransparent4x4 != null && idsTransparent4x4.length > 0) {
                intentTransparent4x4.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsTransparent4x4);
                context.sendBroadcast(intentTransparent4x4);
            }

            Intent intentTransparent5x1 = new Intent(context, WidgetTransparentProvider_5x1.class);
            intentTransparent5x1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            ComponentName cnTransparent5x1 = new ComponentName(context, WidgetTransparentProvider_5x1.class);
            AppWidgetManager mgrTransparent5x1 = AppWidgetManager.getInstance(context);
            int idsTransparent5x1[] = mgrTransparent5x1.getAppWidgetIds(cnTransparent5x1);
            if (idsTransparent5x1 != null && idsTransparent5x1.length > 0) {
                intentTransparent5x1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsTransparent5x1);
                context.sendBroadcast(intentTransparent5x1);
            }

            Intent intentTransparent5x2 = new Intent(context, WidgetTransparentProvider_5x2.class);
            intentTransparent5x2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            ComponentName cnTransparent5x2 = new ComponentName(context, WidgetTransparentProvider_5x2.class);
            AppWidgetManager mgrTransparent5x2 = AppWidgetManager.getInstance(context);
            int idsTransparent5x2[] = mgrTransparent5x2.getAppWidgetIds(cnTransparent5x2);
            if (idsTransparent5x2 != null && idsTransparent5x2.length > 0) {
                intentTransparent5x2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsTransparent5x2);
                context.sendBroadcast(intentTransparent5x2);
            }

            Intent intentTransparentWeather = new Intent(context, TransparentWeatherWidget.class);
            intentTransparentWeather.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            ComponentName cnTransparentWeather = new ComponentName(context, TransparentWeatherWidget.class);
            AppWidgetManager mgrTransparentWeather = AppWidgetManager.getInstance(context);
            int idsTransparentWeather[] = mgrTransparentWeather.getAppWidgetIds(cnTransparentWeather);
            if (idsTransparentWeather != null && idsTransparentWeather.length > 0) {
                intentTransparentWeather.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsTransparentWeather);
                context.sendBroadcast(intentTransparentWeather);
            }

            Intent intentTransparent5x4 = new Intent(context, WidgetTransparentProvider_5x4.class);
            intentTransparent5x4.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            ComponentName cnTransparent5x4 = new ComponentName(context, WidgetTransparentProvider_5x4.class);
            AppWidgetManager mgrTransparent5x4 = AppWidgetManager.getInstance(context);
            int idsTransparent5x4[] = mgrTransparent5x4.getAppWidgetIds(cnTransparent5x4);
            if (idsTransparent5x4 != null && idsTransparent5x4.length > 0) {
                intentTransparent5x4.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsTransparent5x4);
                context.sendBroadcast(intentTransparent5x4);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Notifies AppWidgetManager that the daily list collection of one widget instance has changed,
     * so that list's RemoteViews factory reloads its data; failures are logged.
     */
    public static void refreshDailyList(Context context, int appWidgetId) {
        try {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            mgr.notifyAppWidgetViewDataChanged(
                    appWidgetId, R.id.widget_daily_list);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Does what refreshDailyList does, then also refreshes the hourly list of the same widget
     * instance.
     */
    public static void refreshWidgetLists(Context context, int appWidgetId) {
        try {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            mgr.notifyAppWidgetViewDataChanged(
                    appWidgetId, R.id.widget_daily_list);
            mgr.notifyAppWidgetViewDataChanged(
                    appWidgetId, R.id.widget_hourly_list);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Reads assets/cities/<fileName>.txt as UTF-8 and returns its lines joined without line breaks
     * and trimmed; a missing asset or a read error is logged and gives an empty string. The reader
     * is closed in finally whether or not reading succeeded.
     */
    public static String readCityFile(Context context, String fileName) {
        String geojson = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(
                            context.getAssets().open(
                                    String.format("cities/%s.txt", fileName)), "UTF-8"));

            String mLine = "";
            StringBuilder sb = new StringBuilder();
            while ((mLine = reader.readLine()) != null) {
                sb.append(mLine);
            }
            geojson = sb.toString();
            geojson = geojson.trim();
        } catch (IOException e) {
            DebugLog.loge(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return geojson;
    }

    /**
     * Maps a value to one of eleven water-level drawables in steps of ten with the upper bound
     * included: 0 to 10 gives water_0, 25 gives water_20, 90 gives water_80, anything above 90 but
     * below 100 gives water_90, and 100 or more gives water_100.
     */
    public static int getWaterDrawable(double i) {
        int result = 0;
        if (0 <= i && i <= 10) {
            result = R.drawable.water_0;
        } else if (i <= 20) {
            result = R.drawable.water_10;
        } else if (i <= 30) {
            result = R.drawable.water_20;
        } else if (i <= 40) {
            result = R.drawable.water_30;
        } else if (i <= 50) {
            result = R.drawable.water_40;
        } else if (i <= 60) {
            result = R.drawable.water_50;
        } else if (i <= 70) {
            result = R.drawable.water_60;
        } else if (i <= 80) {
            result = R.drawable.water_70;
        } else if (i <= 90) {
            result = R.drawable.water_80;
        } else if (i < 100) {
            result = R.drawable.water_90;
        } else {
            result = R.drawable.water_100;
        }
        return result;
    }

    /**
     * Uses the same phase bands as getMoonPhaseName, with exact matches for the quarter points; 0
     * and 1 share moon_8, and a phase outside 0 to 1 leaves the result at 0.
     */
    public static int getMoonDrawable(double phase) {
        int resId = 0;
        if (phase == 0.0)
            resId = R.drawable.moon_8;
        else if (0 < phase && phase < 0.25)
            resId = R.drawable.moon_3;
        else if (phase == 0.25)
            resId = R.drawable.moon_2;
        else if (0.25 < phase && phase < 0.5)
            resId = R.drawable.moon_1;
        else if (phase == 0.5)
            resId = R.drawable.moon_4;
        else if (0.5 < phase && phase < 0.75)
            resId = R.drawable.moon_7;
        else if (phase == 0.75)
            resId = R.drawable.moon_6;
        else if (0.75 < phase && phase < 1)
            resId = R.drawable.moon_5;
        else if (phase == 1.0)
            resId = R.drawable.moon_8;
        return resId;
    }

    /**
     * Returns the localized name for "snow" or "sleet" and the rain name for any other type; a
     * null or empty type also gives the rain name. Matching is exact and case-sensitive.
     */
    public static String getPrecipName(Context context, String type){
        if(context == null || type == null || type.isEmpty())
            return context.getString(R.string.txt_rain);

        String name = "";
        switch (type) {
            case "snow":
                name = context.getString(R.string.txt_snow);
                break;
            case "sleet":
                name = context.getString(R.string.txt_sleet);
                break;
            default:
                name = context.getString(R.string.txt_rain);
                break;
        }

        return name;
    }
}
