/*
 * Fills the current-conditions panel: rain probability, translated summary, weather icon, and the
 * current, feels-like, daily maximum and daily minimum temperatures. The constructor inflates and
 * binds the layout and then refreshes. Each setter stores its value and refreshes again, so the
 * texts follow the last entity and settings given. Source temperatures are shown as they are
 * unless the settings ask for "C", in which case they pass through fahrenheitToCelsius first.
 */
package com.valrinor.weatherforecast2018.interfaces.home.fragments.subviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.base.BaseSubView;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;

public class TemperatureSubView extends BaseSubView {

    @BindView(R.id.tv_max_temperature_address)
    TextView tvMaxTemperatureAddress;
    @BindView(R.id.ll_max_temperature)
    LinearLayout llMaxTemperature;
    @BindView(R.id.tv_min_temperature_address)
    TextView tvMinTemperatureAddress;
    @BindView(R.id.ll_min_temperature)
    LinearLayout llMinTemperature;
    @BindView(R.id.tv_temperature_address)
    TextView tvTemperatureAddress;
    @BindView(R.id.iv_thumbnail_address)
    ImageView ivThumbnailAddress;
    @BindView(R.id.tv_summary_address)
    TextView tvSummaryAddress;
    @BindView(R.id.ll_temperature_padding)
    LinearLayout llTemperaturePadding;
    @BindView(R.id.tv_fell_like)
    TextView tvFellLike;
    @BindView(R.id.tv_rain_probability)
    TextView tvRainProbability;

    private Context context;
    private WeatherEntity weatherEntity;
    private AppSettings appSettings;
    private View layoutView;
    /**
     * Package-visible and checked for null in onDestroy, which unbinds only when binding has
     * happened.
     */
    Unbinder unbinder;

    public TemperatureSubView(Context context, WeatherEntity weatherEntity, AppSettings appSettings) {
        super(context);
        this.context = context;
        this.weatherEntity = weatherEntity;
        this.appSettings = appSettings;
        initView();
    }

    /**
     * Without weather, nothing is written. Without settings, only the rain probability, summary
     * and icon are set, and the temperature texts keep whatever they already held.
     */
    private void refreshViews() {
        if (weatherEntity == null) {
            return;
        }
        // Probability is a fraction: 0.37 becomes Math.round(37.0) = 37 and shows as "37%".
        tvRainProbability.setText(Math.round(weatherEntity.currently.precipProbability * 100.0) + "%");
        tvSummaryAddress.setText(WeatherUtils.translateSummary(weatherEntity.currently.summary, context));
        ivThumbnailAddress.setImageResource(WeatherUtils.getWeatherIcon(weatherEntity.currently.icon, false));
        if (appSettings != null) {
            String temperatureUnit = appSettings.temperature;
            String windSpeedUnit = appSettings.windSpeed;
            long temperatureF;
            long maxTemperatureF;
            long minTemperatureF;
            long apparentTemperatureF;
            // Any unit other than "C" shows the raw values. Math.round rounds halves upward, so
            // 20.5 shows as 21 and -2.5 as -2. Daily limits come from the first daily entry.
            if (temperatureUnit.equals("C")) {
                temperatureF = Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.currently.temperature));
                maxTemperatureF = Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.daily.data.get(0).temperatureMax));
                minTemperatureF = Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.daily.data.get(0).temperatureMin));
                apparentTemperatureF = Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.currently.apparentTemperature));

                tvMaxTemperatureAddress.setText(WeatherUtils.padZeroLong(maxTemperatureF) + "°");
                tvMinTemperatureAddress.setText(WeatherUtils.padZeroLong(minTemperatureF) + "°");
                tvTemperatureAddress.setText(WeatherUtils.padZeroLong(temperatureF) + "°");
                tvFellLike.setText(WeatherUtils.padZeroLong(apparentTemperatureF) + "°");
            } else {
                temperatureF = Math.round(weatherEntity.currently.temperature);
                maxTemperatureF = Math.round(weatherEntity.daily.data.get(0).temperatureMax);
                minTemperatureF = Math.round(weatherEntity.daily.data.get(0).temperatureMin);
                apparentTemperatureF = Math.round(weatherEntity.currently.apparentTemperature);
                tvMaxTemperatureAddress.setText(WeatherUtils.padZeroLong(maxTemperatureF) + "°");
                tvMinTemperatureAddress.setText(WeatherUtils.padZeroLong(minTemperatureF) + "°");
                tvTemperatureAddress.setText(WeatherUtils.padZeroLong(temperatureF) + "°");
                tvFellLike.setText(WeatherUtils.padZeroLong(apparentTemperatureF) + "°");
            }
        }
    }

    @Override
    public void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    public void setAppSettings(AppSettings appSettings) {
        this.appSettings = appSettings;
        refreshViews();
    }

    public void setWeatherEntity(WeatherEntity weatherEntity) {
        this.weatherEntity = weatherEntity;
        refreshViews();
    }

    public void initView() {
        layoutView = LayoutInflater.from(context).inflate(R.layout.subview_temperature_address, null);
        addView(layoutView);
        // Binding must come after addView and before refreshViews, because refreshViews writes
        // into the bound fields.
        unbinder = ButterKnife.bind(this, layoutView);
        refreshViews();
    }
}
