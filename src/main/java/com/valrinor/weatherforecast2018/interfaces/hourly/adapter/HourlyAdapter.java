/*
 * Fills each row of a RecyclerView with one DataHour, formatting temperature, wind, precipitation,
 * time, date, humidity, cloud cover, pressure, icon and wind direction according to the
 * AppSettings given at construction. RecyclerView calls onCreateViewHolder to inflate
 * adapter_hourly and keep its views in a HourlyViewHolder, then onBindViewHolder to write one
 * hour's values into them. The list and settings are stored by plain assignment. Only the offset
 * can be changed later, through setOffset, which rebinds every row.
 */
package com.valrinor.weatherforecast2018.interfaces.hourly.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.DataHour;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.valrinor.weatherforecast2018.ads.TimeFormatter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class HourlyAdapter extends RecyclerView.Adapter<HourlyAdapter.HourlyViewHolder> {
    private Context context;
    private ArrayList<DataHour> hours;
    private AppSettings settings;
    private String timeZone;
    /**
     * Passed to both hour formatters, while the day label uses timeZone instead.
     */
    private int offset;

    public HourlyAdapter(Context context, ArrayList<DataHour> hours, AppSettings settings, String timeZone, int offset) {
        this.context = context;
        this.hours = hours;
        this.settings = settings;
        this.timeZone = timeZone;
        this.offset = offset;
    }

    /**
     * Looks up every child view once when a row is inflated, so binding only sets text and images;
     * the ads views are found but only cleared and hidden here.
     */
    public class HourlyViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText, dayText, apparentTempText, temperatureText,
                minTemperatureText, maxTemperatureText, precipitationText, windSpeedText, windDirectionText,typeTempText,
                cloudCoverText, pressureText, humidityText, dewPointText;
        public ViewGroup adsLayout, weatherInfoLayout,adsContainer;
        public ImageView weatherIcon;


        public HourlyViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.tvTimeHour);
            dayText = itemView.findViewById(R.id.tvDay);
            humidityText = itemView.findViewById(R.id.tvHumidity);
            precipitationText = itemView.findViewById(R.id.tvPrecipitation);
            windSpeedText = itemView.findViewById(R.id.tvWidSpeed);
            apparentTempText = itemView.findViewById(R.id.tvWillChill);
            dewPointText = itemView.findViewById(R.id.tvDewPoint);
            cloudCoverText = itemView.findViewById(R.id.tvCloudCover);
            pressureText = itemView.findViewById(R.id.tvPressure);
            temperatureText = itemView.findViewById(R.id.tvTemperature);
            minTemperatureText = itemView.findViewById(R.id.tvMinTemperature);
            maxTemperatureText = itemView.findViewById(R.id.tvMaxTemperature);
            windDirectionText = itemView.findViewById(R.id.tvWindDrect);
            typeTempText = itemView.findViewById(R.id.tvTypeTemperature);
            weatherIcon = itemView.findViewById(R.id.ivWeather);
            adsLayout = itemView.findViewById(R.id.native_ads_layout);
            weatherInfoLayout = itemView.findViewById(R.id.ll_weather_info);
            adsContainer = itemView.findViewById(R.id.ll_ads_container);

        }
    }

    @Override
    public void onBindViewHolder(HourlyViewHolder holder, int position) {
        // position stays below hours.size(), the count getItemCount reports.
        DataHour item = hours.get(position);

        // Holders are recycled, so the ads layout is emptied and hidden in case an earlier binding
        // of this holder left content in it.
        holder.adsLayout.removeAllViews();
        holder.adsLayout.setVisibility(View.GONE);
        holder.weatherInfoLayout.setVisibility(View.VISIBLE);


        // Values are shown as stored only when the setting is exactly "F"; any other value sends
        // them through fahrenheitToCelsius. Example in the "F" branch: 72.6 rounds to 73 and reads
        // "73 °", while dew point and apparent temperature get no degree sign.
        if (settings.temperature.equals("F")) {
            holder.dewPointText.setText("" + Math.round(item.dewPoint));
            holder.apparentTempText.setText("" + Math.round(item.apparentTemperature));
            holder.temperatureText.setText(Math.round(item.temperature)  + " °");
        } else {
            holder.dewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(item.dewPoint))) + "");
            holder.apparentTempText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(item.apparentTemperature))) + "");
            holder.temperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(item.temperature))) + " °");
        }

        // One decimal with at least one integer digit: 5.234 becomes "5.2" and 0.04 becomes "0.0".
        NumberFormat newFormat = new DecimalFormat("#0.0");
        // Only the exact "Kmh" setting switches both wind and precipitation to metric labels; any
        // other value keeps mph and inches, with precipitation printed as the raw double.
        if (settings.windSpeed.equals("Kmh")) {
            holder.windSpeedText.setText(newFormat.format(WeatherUtils.milesToKm(item.windSpeed)) + " " + context.getString(R.string.lbl_kmh));
            holder.precipitationText.setText(WeatherUtils.formatInches(item.precipIntensity) + " mm");
        } else {
            holder.windSpeedText.setText(newFormat.format(item.windSpeed) + " " + context.getString(R.string.lbl_mph));
            holder.precipitationText.setText(item.precipIntensity + " in");
        }

        // item.time is in seconds
        holder.timeText.setText(WeatherUtils.formatHourMinute(item.time * 1000L, offset,true));
        // The 24-hour text set just above is overwritten with the "hh:mm a" pattern when the
        // setting is "12h".
        if (settings.timeFormat.equals("12h")){
            holder.timeText.setText(TimeFormatter.formatTime(item.time * 1000L, offset,"hh:mm a"));
        }
        holder.dayText.setText(WeatherUtils.formatLocalDate(context,item.time*1000L,timeZone));
        // Humidity is a fraction: 0.65 times 100 rounds to 65 and shows as "65 %".
        holder.humidityText.setText(Math.round(item.humidity*100.0) + " %");
        // cloudCover arrives as a String; "0.5" shows as 50%, and the int cast truncates, so
        // "0.999" shows 99%. A null or non-numeric string makes Float.parseFloat throw, and the
        // bind fails.
        holder.cloudCoverText.setText((int) (Float.parseFloat(item.cloudCover) * 100) + "%");
        holder.pressureText.setText(Math.round(item.pressure) + " " + context.getString(R.string.lbl_mbar));
        holder.weatherIcon.setImageResource(WeatherUtils.getWeatherIcon(item.icon,true));
        holder.windDirectionText.setText(WeatherUtils.getWindDirection(item.windBearing,context));
    }

    @Override
    public HourlyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_hourly, viewGroup, false);
        return new HourlyViewHolder(view);
    }

    /**
     * The offset affects every row's hour text, so the whole list is rebound.
     */
    public void setOffset(int offset) {
        this.offset = offset;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }
}
