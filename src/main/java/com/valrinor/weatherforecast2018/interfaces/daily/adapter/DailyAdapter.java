/*
 * Fills each row of a RecyclerView with one day of a forecast. The holder finds the row's views
 * once. onBindViewHolder reads the DataDay at that position and writes its texts and icon,
 * converting units through WeatherUtils as the AppSettings ask. The list, settings and time zone
 * are kept as passed, not copied, so changes to them show at the next bind.
 */
package com.valrinor.weatherforecast2018.interfaces.daily.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.DataDay;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Binds one daily forecast row per DataDay, in the row layout of the hourly list. Temperatures
 * arrive in Fahrenheit and wind in mph, and are converted when the settings ask for other units.
 */
public class DailyAdapter extends RecyclerView.Adapter<DailyAdapter.DailyViewHolder> {
    private Context context;
    private ArrayList<DataDay> days;
    private AppSettings settings;
    /**
     * The time zone in which day names and dates are shown, passed on to WeatherUtils.
     */
    private String timeZone;

    public DailyAdapter(Context context, ArrayList<DataDay> days, AppSettings settings, String timeZone) {
        this.context = context;
        this.days = days;
        this.settings = settings;
        this.timeZone = timeZone;
    }

    /**
     * The row layout is shared with the hourly list, so view ids keep that layout's names:
     * tvTimeHour shows the day name here and tvDay the date.
     */
    public class DailyViewHolder extends RecyclerView.ViewHolder {
        TextView timeText, dayText, apparentTempText, minTemperatureText, maxTemperatureText, typeTempText,
                precipitationText, windSpeedText, windDirectionText, cloudCoverText, pressureText, humidityText,
                dewPointText;
        ImageView weatherIcon;

        DailyViewHolder(View itemView) {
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
            minTemperatureText = itemView.findViewById(R.id.tvMinTemperature);
            maxTemperatureText = itemView.findViewById(R.id.tvMaxTemperature);
            windDirectionText = itemView.findViewById(R.id.tvWindDrect);
            typeTempText = itemView.findViewById(R.id.tvTypeTemperature);
            weatherIcon = itemView.findViewById(R.id.ivWeather);
        }
    }

    /**
     * Only the setting F keeps Fahrenheit; any other value is converted. Math.round then drops the
     * fraction, so 68.4 °F gives 68.
     */
    private String temperature(double fahrenheit) {
        return String.valueOf(Math.round(settings.temperature.equals("F") ? fahrenheit : WeatherUtils.fahrenheitToCelsius(fahrenheit)));
    }

    @Override
    public void onBindViewHolder(DailyViewHolder holder, int position) {
        DataDay item = days.get(position);
        // item.time is in seconds
        holder.timeText.setText(WeatherUtils.getDayName(item.time, timeZone, context));
        // formatLocalDate takes milliseconds, and the L makes the multiplication long so it cannot
        // overflow int.
        holder.dayText.setText(WeatherUtils.formatLocalDate(context, item.time * 1000L, timeZone));
        holder.maxTemperatureText.setText(temperature(item.temperatureMax) + " °");
        holder.minTemperatureText.setText(temperature(item.temperatureMin) + " °");
        holder.typeTempText.setText(settings.temperature);
        // The apparent-temperature view shows the day's highest apparent temperature.
        holder.apparentTempText.setText(temperature(item.apparentTemperatureMax));
        holder.dewPointText.setText(temperature(item.dewPoint));

        // One decimal with at least one integer digit: 12.34 shows as 12.3 and 0.06 as 0.1.
        NumberFormat newFormat = new DecimalFormat("#0.0");
        // A missing intensity counts as 0; otherwise the value arrives as a string and is parsed.
        double precipIntensity = item.precipIntensity == null ? 0 : Double.parseDouble(item.precipIntensity);
        // The wind setting also picks the precipitation unit. Only Kmh gives km/h and mm; any
        // other value gives mph and inches, showing the raw intensity.
        if (settings.windSpeed.equals("Kmh")) {
            holder.windSpeedText.setText(newFormat.format(WeatherUtils.milesToKm(item.windSpeed)) + " " + context.getString(R.string.lbl_kmh));
            holder.precipitationText.setText(WeatherUtils.formatInches(precipIntensity) + " mm");
        } else {
            holder.windSpeedText.setText(newFormat.format(item.windSpeed) + " " + context.getString(R.string.lbl_mph));
            holder.precipitationText.setText(precipIntensity + " in");
        }
        // Humidity arrives as a fraction, so 0.63 shows as 63 %.
        holder.humidityText.setText(Math.round(item.humidity * 100.0) + " %");
        // Cloud cover is a fraction in a string, cut to a whole percent, so 0.5 shows as 50%. When
        // it is absent the text is set to empty, so a recycled row does not keep an earlier day's
        // value.
        holder.cloudCoverText.setText(item.cloudCover == null ? "" : (int) (Float.parseFloat(item.cloudCover) * 100) + "%");
        holder.pressureText.setText(Math.round(item.pressure) + " " + context.getString(R.string.lbl_mbar));
        holder.weatherIcon.setImageResource(WeatherUtils.getWeatherIcon(item.icon, true));
        holder.windDirectionText.setText(WeatherUtils.getWindDirection(item.windBearing, context));
    }

    @Override
    public DailyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_hourly, viewGroup, false);
        return new DailyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return days.size();
    }
}
