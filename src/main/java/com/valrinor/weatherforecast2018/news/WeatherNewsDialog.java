/*
 * Shows a floating summary of the current address's stored weather in a dialog that needs no
 * Activity. show() inflates and binds the layout, sets the window up as an overlay, then calls
 * loadWeatherData, which reads settings, address and weather from AppDataStore and fills the bound
 * views; any failure there drops the dialog so it is never shown. After a successful show the
 * WeatherNewsPrefs counters are updated. The context and dialog fields are shared by all methods,
 * so show() must run first; the click handlers close the dialog, some after opening MainScreen.
 */
package com.valrinor.weatherforecast2018.news;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valrinor.weatherforecast2018.AppBase;
import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.Currently;
import com.valrinor.weatherforecast2018.core.models.weather.DataDay;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.interfaces.home.MainScreen;
import com.valrinor.weatherforecast2018.utils.BackgroundResolver;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.valrinor.weatherforecast2018.ads.TimeFormatter;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.Calendar;
import java.util.TimeZone;

public class WeatherNewsDialog {


    // res
    @BindView(R.id.container_weather_news)
    CardView containerWeatherNews;
    @BindView(R.id.ll_content_news)
    LinearLayout llContentNews;
    @BindView(R.id.tv_address_name)
    TextView tvAddressName;
    @BindView(R.id.tvDate)
    TextView tvDate;
    @BindView(R.id.tvHour)
    TextView tvHour;
    @BindView(R.id.tvHourType)
    TextView tvHourType;
    @BindView(R.id.tvSummary)
    TextView tvSummary;
    @BindView(R.id.tvTemperature)
    TextView tvTemperature;
    @BindView(R.id.tvTypeTemperature)
    TextView tvTypeTemperature;
    @BindView(R.id.tvMaxTemperature)
    TextView tvMaxTemperature;
    @BindView(R.id.tvMinTemperature)
    TextView tvMinTemperature;
    @BindView(R.id.tvWind)
    TextView tvWind;
    @BindView(R.id.tv_rain_probability)
    TextView tvRainProbability;
    @BindView(R.id.ll_ads_weather_news)
    LinearLayout llAdsWeatherNews;
    @BindView(R.id.iv_background_weather_news)
    ImageView ivBackgroundWeatherNews;
    @BindView(R.id.ivPrecipType)
    ImageView ivSummary;
    @BindView(R.id.ll_turn_off_feature)
    LinearLayout llTurnOffFeature;
    @BindView(R.id.tv_link_app_settings)
    TextView tvLinkToAppSettings;
    private Currently currentWeather;
    // variable ///////////////////////
    private Context context;
    private Address address;
    private WeatherEntity entity;
    private Unbinder unbinder;
    private Dialog dialog;
    /**
     * The location's offset in milliseconds, recomputed on each load.
     */
    private int offsetMillis = 0;

    /**
     * Taps on the background image; never reset, so the second tap in this instance's life opens
     * the main screen.
     */
    int clickCount = 0;

    public WeatherNewsDialog() {

    }

    /**
     * Clearing the field makes isDialogShowing return false, and makes repeated calls do nothing.
     * A dialog not shown yet is dropped, so that show() does not show it.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Skipped when MainScreen is already active. FLAG_ACTIVITY_NEW_TASK is needed because the
     * stored context need not be an Activity, and starting an activity from a non-Activity context
     * requires it.
     */
    private void openMainScreen() {
        if (!AppBase.getInstance().isMainScreenActive()) {
            Intent intent = new Intent(context, MainScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * Content height is 255dp, or 285dp when the turn-off description is shown, leaving 30dp for
     * that row; the card width is fixed at 326dp. Both views must sit in a RelativeLayout, or the
     * casts throw.
     */
    private void adjustLayoutSize() {
        boolean canShowTurnOffDescription = WeatherNewsPrefs.canShowTurnOffDescription(context);
        // adjust size
        int newHeight = 255;
        if(!canShowTurnOffDescription) {
            newHeight = 255;
        } else {
            newHeight = 285;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llContentNews.getLayoutParams();
        params.height = UtilsLib.convertDPtoPixel(context, newHeight);
        llContentNews.setLayoutParams(params);

        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) containerWeatherNews.getLayoutParams();
        containerParams.width = UtilsLib.convertDPtoPixel(context, 326);
        containerWeatherNews.setLayoutParams(containerParams);
    }

    /**
     * Needs the views bound by show(). The card stays hidden until the address, its entity and the
     * first daily entry are found; a null address, or any exception such as a missing entity,
     * dismisses and drops the dialog instead.
     */
    public void loadWeatherData() {
        containerWeatherNews.setVisibility(View.GONE);

        adjustLayoutSize();

        try {

            AppSettings settings = AppDataStore.getAppSettings(context);
            address = AppDataStore.getCurrentAddress(context);
            if (address == null) {
                dismissDialog();
                return;
            } else {
                entity = AppDataStore.getWeatherEntity(context, address.id);
                currentWeather = entity.currently;
                DataDay currentDay = entity.daily.data.get(0);
                containerWeatherNews.setVisibility(View.VISIBLE);

                // Offset in hours, e.g. "-4" gives -14,400,000 ms; a parse failure is ignored
                // because the zone step below sets the value anyway.
                try {
                    offsetMillis = (int) (Float.parseFloat(entity.offset) * 60 * 60 * 1000);
                } catch (NumberFormatException nfe) {
                    ;
                }

                // The device zone is used for the current-location address and the entity's zone
                // id otherwise, with daylight saving added when in effect now; offsetMillis always
                // ends equal to this zone offset.
                if (address.isCurrentAddress) {
                    int rawOffset = TimeZone.getDefault().getRawOffset();
                    if(TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                        rawOffset += TimeZone.getDefault().getDSTSavings();
                    }

                    if (offsetMillis != rawOffset)
                        offsetMillis = rawOffset;
                } else {

                    TimeZone tz = TimeZone.getTimeZone(entity.timezone);

                    int rawOffset = tz.getRawOffset();

                    if(tz.inDaylightTime(Calendar.getInstance().getTime())) {
                        rawOffset += tz.getDSTSavings();
                    }

                    if (offsetMillis != rawOffset)
                        offsetMillis = rawOffset;

                }

                // Summaries containing "Humid" override the icon chosen from the icon code.
                int icon = WeatherUtils.getWeatherIcon(currentWeather.icon, true);
                if(currentWeather.summary.contains("Humid")) {
                    icon = R.drawable.humidity;
                }

                ivBackgroundWeatherNews.setImageResource(BackgroundResolver.getWidgetBackground(currentWeather.icon));
                ivSummary.setImageResource(icon);
                tvDate.setText(TimeFormatter.formatDate(this.context, this.offsetMillis));

                // The 24-hour text is set first and replaced only when the setting is "12h", which
                // also fills the am/pm view.
                tvHour.setText(TimeFormatter.formatTime(offsetMillis, "HH:mm"));
                tvHourType.setText("");
                if (settings.timeFormat.equals("12h")) {
                    tvHour.setText(TimeFormatter.formatTime(offsetMillis, "hh:mm"));
                    tvHourType.setText(TimeFormatter.formatTime(offsetMillis, "a"));
                }

                tvSummary.setText(WeatherUtils.translateSummary(currentWeather.summary, this.context));
                tvAddressName.setText(address.formattedAddress);

                // Entity temperatures are treated as Fahrenheit: shown rounded for "F" in any
                // case, otherwise converted then rounded, with the unit letter to match.
                if (settings.temperature.equalsIgnoreCase("F")) {
                    tvTemperature.setText("" + Math.round(currentWeather.temperature));
                    tvMinTemperature.setText("" + Math.round(currentDay.temperatureMin));
                    tvMaxTemperature.setText("" + Math.round(currentDay.temperatureMax));
                    tvTypeTemperature.setText("F");
                } else {
                    tvTemperature.setText(WeatherUtils.padZeroLong(Math.round(WeatherUtils.fahrenheitToCelsius(currentWeather.temperature))));
                    tvMinTemperature.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currentDay.temperatureMin)));
                    tvMaxTemperature.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currentDay.temperatureMax)));
                    tvTypeTemperature.setText("C");
                }

                // Reads as the speed, then the bearing as a direction name, joined by ", ".
                StringBuilder windBuilder = new StringBuilder();
                String windSpeed = WeatherUtils.formatWindSpeed(context, currentWeather.windSpeed);

                String windDirection = WeatherUtils.getWindDirection(currentWeather.windBearing, context);

                windBuilder.append(windSpeed)
                        .append(", ")
                        .append(windDirection);

                tvWind.setText(windBuilder.toString());

                StringBuilder rainPercentBuilder = new StringBuilder();
                rainPercentBuilder.append("(").append(WeatherUtils.getPrecipName(context, currentWeather.precipType)).append(")");

                try {
                    // 0.5 gives (int)(0.5 × 100) = 50 and the text "(<precip name>) 50%"; the
                    // fraction is truncated, not rounded.
                    double precipProbability = currentWeather.precipProbability;
                    rainPercentBuilder.append(" ").append((int) ((precipProbability == 0.0d ? 0.0d : precipProbability) * 100));
                } catch (NumberFormatException nfe) {
                    rainPercentBuilder.append(" ").append(0);
                }
                rainPercentBuilder.append("%");

                tvRainProbability.setText(rainPercentBuilder.toString().trim());
            }
        } catch (Exception e) {
            dismissDialog();
            e.printStackTrace();
        }


    }

    public boolean isDialogShowing() {
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * When loading fails nothing is displayed and the prefs counters are left alone. The dialog
     * ignores back presses and outside taps, so only the click handlers close it, and listener
     * runs on each dismissal. Exceptions, including a failure to add the overlay window, are only
     * logged.
     */
    public void show(Context context, final DialogInterface.OnDismissListener listener) {

        try {
            this.context = context;

            LayoutInflater li = LayoutInflater.from(context);
            View dialogView = null;


            dialogView = li.inflate(R.layout.view_weather_news, null);


            // Binding must come before loadWeatherData, which writes to these fields; unbind()
            // releases it.
            unbinder = ButterKnife.bind(this, dialogView);

            dialog = new Dialog(this.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setCancelable(false);

            dialog.setContentView(dialogView);

            // An overlay window type lets the dialog appear without an Activity. This needs the
            // overlay permission; from Android 8 only TYPE_APPLICATION_OVERLAY is allowed.
            dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

            dialog.setOnDismissListener(listener);


            // Copies the window's current attributes so only size and gravity change: full width,
            // content height, centered.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(dialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;

            dialog.getWindow().setAttributes(params);

            loadWeatherData();
            // A failed load has dropped the dialog.
            if (dialog == null) return;

            // show
            dialog.show();

            // Read again after showing; it is the same preference adjustLayoutSize used to set the
            // height.
            boolean canShowTurnOffDescription = WeatherNewsPrefs.canShowTurnOffDescription(context);

            if(canShowTurnOffDescription) {
                llTurnOffFeature.setVisibility(View.VISIBLE);
            } else {
                llTurnOffFeature.setVisibility(View.GONE);
            }

            // Counted only when the dialog was actually shown.
            WeatherNewsPrefs.incrementTurnOffCount(context);
            WeatherNewsPrefs.markWeatherNewsShown(context);

        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Does nothing if show() never bound the views.
     */
    public void unbind() {
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    // event /////////////////////////////////////////////


    @OnClick(R.id.iv_background_weather_news)
    void onClickContainer() {
        clickCount++;
        if(clickCount >= 2) {
            openMainScreen();
            dismissDialog();
        }
    }

    @OnClick(R.id.btn_got_it)
    void onGotIt() {
        dismissDialog();
    }

    @OnClick(R.id.btn_more_details)
    void onMoreDetails() {
        openMainScreen();
        dismissDialog();
    }

    /**
     * Dismisses first, then opens MainScreen under the same condition as openMainScreen.
     */
    @OnClick(R.id.tv_link_app_settings)
    void onOpenAppSettings() {
        dismissDialog();
        if (!AppBase.getInstance().isMainScreenActive()) {
            Intent intent = new Intent(context, MainScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }
}
