/*
 * Feeds a list of daily forecasts into a RecyclerView, one item_daily_view row per day showing the
 * day name, weather icon and rounded minimum and maximum temperature. Each bind formats the day
 * through WeatherUtils in the stored time zone, shows Fahrenheit or converted values according to
 * the settings, and installs two click handlers that forward to the optional
 * WeatherFragmentListener. Location, settings and time zone sit in fields that the setters may
 * replace. Rows already bound show new settings or time zone only after they are bound again, but
 * the click handlers read these fields when tapped.
 */
package com.valrinor.weatherforecast2018.interfaces.home.fragments.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.DataDay;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.valrinor.weatherforecast2018.interfaces.customviews.TextViewLight;
import com.valrinor.weatherforecast2018.interfaces.home.fragments.WeatherFragmentListener;

import java.util.ArrayList;

public class AdapterWeatherDay extends RecyclerView.Adapter<AdapterWeatherDay.ViewHolder> {
    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_thumbnail_daily_item)
        ImageView ivIcon;

        @BindView(R.id.tv_day_item)
        TextViewLight tvDay;

        @BindView(R.id.tv_maxtemperature_daily_item)
        TextViewLight tvMaxTemperature;

        @BindView(R.id.tv_mintemperature_daily_item)
        TextViewLight tvMinTemperature;

        @BindView(R.id.rl_day)
        RelativeLayout viewDaily;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    protected Context context;
    private ArrayList<DataDay> days;
    private String locationId;
    private String locationName;
    private AppSettings settings;
    private String timeZone;
    private WeatherFragmentListener listener;
    private double latitude;
    private double longitude;

    /**
     * The days list is kept by reference, and getItemCount reads its size on every call, so a
     * caller that changes the list has to notify the adapter.
     */
    public AdapterWeatherDay(Context context, ArrayList<DataDay> days, String timeZone, AppSettings settings,
        WeatherFragmentListener listener, String locationId, String locationName,
        double latitude, double longitude) {
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.settings = settings;
        this.listener = listener;
        this.locationId = locationId;
        this.locationName = locationName;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public int getItemCount() {
        return this.days.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // dataDay is final so that both click handlers below capture this row's day, and both
        // handlers are replaced on every bind, so a recycled holder never reports its previous
        // day.
        final DataDay dataDay = this.days.get(position);
        String dayName = WeatherUtils.getDayName(dataDay.time, this.timeZone, this.context);
        // The day label is underlined only when it can be clicked
        if (this.listener != null) {
            // API 24 added the overload that takes flags, and older versions fall back to the
            // one-argument form, so both paths render the <u> tag as an underline.
            if (Build.VERSION.SDK_INT >= 24) {
                viewHolder.tvDay.setText(Html.fromHtml("<u>" + dayName + "</u>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                viewHolder.tvDay.setText(Html.fromHtml("<u>" + dayName + "</u>"));
            }
        } else {
            viewHolder.tvDay.setText(dayName);
        }
        viewHolder.ivIcon.setImageResource(WeatherUtils.getWeatherIcon(dataDay.icon, false));
        // Stored temperatures are in Fahrenheit, so with "F" they are only rounded (72.5 becomes
        // 73) and any other setting converts them first. Math.round rounds halves upward, so -0.5
        // gives 0.
        if (this.settings.temperature.equals("F")) {
            long mintemperature = Math.round(dataDay.temperatureMin);
            long maxtemperature = Math.round(dataDay.temperatureMax);
            viewHolder.tvMinTemperature.setText(WeatherUtils.padZeroLong(mintemperature) + " °");
            viewHolder.tvMaxTemperature.setText(WeatherUtils.padZeroLong(maxtemperature) + " °");
        } else {
            long mintemperature = Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.temperatureMin));
            long maxtemperature = Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.temperatureMax));
            viewHolder.tvMinTemperature.setText(WeatherUtils.padZeroLong(mintemperature) + " °");
            viewHolder.tvMaxTemperature.setText(WeatherUtils.padZeroLong(maxtemperature) + " °");
        }
        // A tap anywhere on the row opens the daily detail for the whole location, not for this
        // day. The ids are read from the fields at tap time, so setLocationId and setTimeZone take
        // effect without a rebind.
        viewHolder.viewDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AdapterWeatherDay.this.listener != null) {
                    AdapterWeatherDay.this.listener.onDailyDetailRequested(locationId, locationName, timeZone);
                }
            }
        });

        // The day label instead requests that day's hours, keyed by its time and the coordinates
        // fixed at construction. With no listener, both taps do nothing.
        viewHolder.tvDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AdapterWeatherDay.this.listener != null) {
                    String weatherKey = WeatherUtils.buildCacheKey(dataDay.time, latitude, longitude);
                    AdapterWeatherDay.this.listener.onDayHoursRequested(weatherKey, locationName, timeZone);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_daily_view, viewGroup, false));
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    /**
     * Like the other setters, this does not notify the adapter, so rows already on screen keep
     * their old units until they are rebound.
     */
    public void setSettings(AppSettings settings) {
        this.settings = settings;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
}
