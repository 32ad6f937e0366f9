/*
 * Feeds a list of hourly forecasts into a RecyclerView, one item_hourly_view row per hour, with
 * its time, weather icon and rounded temperature. Each bind formats the hour using the stored
 * offset, switches to a 12-hour pattern when the settings ask for it, and converts the temperature
 * unless the setting is Fahrenheit. Taps go to the optional WeatherFragmentListener, and touches
 * also reach the optional LockScreenListener. Only setTimeOffset refreshes visible rows, while the
 * other setters apply at the next bind or tap.
 */
package com.valrinor.weatherforecast2018.interfaces.home.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.DataHour;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.valrinor.weatherforecast2018.ads.TimeFormatter;
import com.valrinor.weatherforecast2018.interfaces.customviews.TextViewLight;
import com.valrinor.weatherforecast2018.interfaces.home.fragments.WeatherFragmentListener;
import com.valrinor.weatherforecast2018.interfaces.lockscreen.LockScreenListener;

import java.util.ArrayList;

public class AdapterWeatherHour extends RecyclerView.Adapter<AdapterWeatherHour.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivIconHourly)
        ImageView ivIconHourly;

        @BindView(R.id.ll_hour)
        LinearLayout llHour;

        @BindView(R.id.tvHourItem)
        TextViewLight tvHour;

        @BindView(R.id.tvHourTypeItem)
        TextViewLight tvHourType;

        @BindView(R.id.tvTemperature)
        TextViewLight tvTemperature;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * This offset is passed to both time formatters along with the hour's time. It starts at 0 and
     * is overwritten by the constructor.
     */
    private int timeOffset = 0;
    private ArrayList<DataHour> hours;
    private String locationId;
    private String locationName;
    private AppSettings settings;
    private String timeZone;
    private WeatherFragmentListener listener;
    private LockScreenListener lockScreenListener;

    /**
     * The hours list is held by reference, so getItemCount follows later changes to it, and
     * visible rows update only once the adapter is notified.
     */
    public AdapterWeatherHour(Context context, ArrayList<DataHour> hours, String timeZone, int timeOffSet,
        AppSettings settings, WeatherFragmentListener listener, LockScreenListener lockScreenListener,
        String locationId, String locationName) {
        this.timeZone = timeZone;
        this.timeOffset = timeOffSet;
        this.hours = hours;
        this.settings = settings;
        this.listener = listener;
        this.lockScreenListener = lockScreenListener;
        this.locationId = locationId;
        this.locationName = locationName;
    }

    @Override
    public int getItemCount() {
        return this.hours.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        DataHour dataHour = this.hours.get(position);

        // The 1000L literal makes the product a long, so a time such as 1,600,000,000 scales to
        // 1,600,000,000,000 without overflowing an int.
        viewHolder.tvHour.setText(WeatherUtils.formatHourMinute(dataHour.time * 1000L,
            this.timeOffset, true));
        // The type label is cleared on every bind so that a recycled holder shows no stale text.
        viewHolder.tvHourType.setText("");


        // When settings is missing, a default AppSettings is created and kept in the field, so
        // later binds reuse it and the reads below never see null.
        if (settings == null) {
            settings = new AppSettings();
        }

        // 12-hour clock overrides the default hour text
        if (settings != null && settings.timeFormat.equals("12h")) {
            viewHolder.tvHour.setText(
                TimeFormatter.formatTime(dataHour.time * 1000L, timeOffset, "hh:mm a"));
        }

        viewHolder.ivIconHourly.setImageResource(WeatherUtils.getWeatherIcon(dataHour.icon, false));
        // With "F" the stored temperature is only rounded (68.4 gives 68). Any other setting
        // converts it first, so the source values are in Fahrenheit.
        if (settings.temperature.equals("F")) {
            viewHolder.tvTemperature
                .setText("" + WeatherUtils.padZeroLong(Math.round(dataHour.temperature)));
        } else {
            viewHolder.tvTemperature.setText("" + WeatherUtils.padZeroLong(
                Math.round(WeatherUtils.fahrenheitToCelsius(dataHour.temperature))));
        }
        // Any tap on the row opens the hourly detail for the location. locationId, locationName
        // and timeZone are read from the fields at tap time, so the setters apply without a
        // rebind.
        viewHolder.llHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AdapterWeatherHour.this.listener != null) {
                    AdapterWeatherHour.this.listener
                        .onHourlyDetailRequested(locationId, locationName, timeZone);
                }
            }
        });
        // This runs for every touch event of a gesture, including each move, so onWeatherUpdated
        // and disallowTouchIntercept can each be called many times per gesture.
        viewHolder.llHour.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (listener != null) {
                    listener.onWeatherUpdated();
                }


                if (lockScreenListener != null) {
                    lockScreenListener.disallowTouchIntercept();
                }
                // Returning false leaves the event unconsumed, so the click listener above still
                // receives the tap.
                return false;
            }
        });
    }

    @Override
    public AdapterWeatherHour.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext())
            .inflate(R.layout.item_hourly_view, viewGroup, false));
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setSettings(AppSettings settings) {
        this.settings = settings;
    }

    /**
     * Unlike the other setters, this redraws every row at once, because each displayed hour
     * depends on the offset.
     */
    public void setTimeOffset(int timeOffset) {
        this.timeOffset = timeOffset;
        notifyDataSetChanged();
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
}
