/*
 * Shows the current conditions of one WeatherEntity: an icon, the temperature in the unit chosen
 * by AppSettings, humidity, cloud cover and ozone. The constructor stores the entity and settings,
 * then calls initView, which inflates the layout, binds the views and fills them through refresh
 * and updateViews. Either setter later swaps one input and redraws. Binding must come before any
 * update because updateViews writes straight into the bound views, and onDestroyView releases
 * those bindings.
 */
package com.valrinor.weatherforecast2018.interfaces.home.fragments.subviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.Currently;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.base.BaseSubView;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;

public class DetailsSubView extends BaseSubView {

    @BindView(R.id.iv_thumbnail_details)
    ImageView ivThumbnailDetails;
    @BindView(R.id.tv_temperature_details)
    TextView tvTemperatureDetails;
    @BindView(R.id.tv_humidity_details)
    TextView tvHumidityDetails;
    @BindView(R.id.tv_cloud_cover_details)
    TextView tvCloudCoverDetails;
    @BindView(R.id.tv_ozone_details)
    TextView tvOzoneDetails;

    private Unbinder unbinder;
    private View rootView;
    private AppSettings appSettings = new AppSettings();
    private Context context;
    private WeatherEntity weatherEntity;

    public DetailsSubView(Context context, WeatherEntity weatherEntity, AppSettings appSettings) {
        super(context);

        this.context = context;
        this.weatherEntity = weatherEntity;
        this.appSettings = appSettings;

        initView();
    }

    /**
     * Does nothing until both the entity and its currently block exist, so a partial entity leaves
     * the labels as they were.
     */
    private void updateViews() {

        if (weatherEntity != null && weatherEntity.currently != null) {
            Currently currently = weatherEntity.currently;

            tvOzoneDetails.setText(currently.ozone);
            // Humidity is a fraction, so 0.63 becomes 63 and the label reads "63%".
            tvHumidityDetails.setText(Math.round(weatherEntity.currently.humidity * 100.0) + "%");

            ivThumbnailDetails.setImageResource(WeatherUtils.getWeatherIcon(weatherEntity.currently.icon, true));

            long temperature;
            // The stored temperature is treated as Fahrenheit. Only the "C" setting converts it;
            // any other value shows it unchanged.
            if (appSettings.temperature.equals("C")) {
                temperature = Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.currently.temperature));

                tvTemperatureDetails.setText(WeatherUtils.padZeroLong(temperature) + "°");
            } else {
                temperature = Math.round(weatherEntity.currently.temperature);

                tvTemperatureDetails.setText(WeatherUtils.padZeroLong(temperature) + "°");
            }

            // cloudCover is text here, so "0.42" parses to 42 and shows "42%". If parsing throws,
            // as it does for null or non-numeric text, the label shows the fixed text "10%"
            // instead.
            try {
                tvCloudCoverDetails.setText(((int) (Float.parseFloat(weatherEntity.currently.cloudCover) * 100)) + "%");
            } catch (Exception ex) {
                tvCloudCoverDetails.setText("10%");
            }
        }
    }

    public void initView() {
        // Inflated with no parent and then added to this view, so the layout's root becomes its
        // single child.
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_details_address, null);
        addView(rootView);

        // Must run before refresh, since updateViews writes into the fields bound here.
        unbinder = ButterKnife.bind(this, rootView);

        refresh();
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    public void setAppSettings(AppSettings appSettings) {
        this.appSettings = appSettings;

        updateViews();
    }

    public void setWeatherEntity(WeatherEntity weatherEntity) {
        this.weatherEntity = weatherEntity;

        updateViews();
    }

    protected void refresh() {

        updateViews();
    }
}
