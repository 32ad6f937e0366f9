/*
 * Binds a list of RadarModel ranges into a RecyclerView of chart rows. Each row shows a minimum
 * and a maximum temperature and a coloured bar. onCreateViewHolder inflates item_chart, and
 * ChartViewHolder looks up the three views once. onBindViewHolder then fills them from the model
 * at the row's position. The displayed unit follows the AppSettings temperature field, while the
 * bar colour depends only on the row's position, never on the temperatures.
 */
package com.valrinor.weatherforecast2018.interfaces.radar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.radar.RadarModel;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;

import java.util.List;

public class ChartAdapter extends RecyclerView.Adapter<ChartAdapter.ChartViewHolder> {

    /**
     * Held by reference, not copied, so changes the caller makes to this list appear after the
     * next rebind; getItemCount reports its size.
     */
    private List<RadarModel> radarModels;
    private Context context;

    private AppSettings settings;

    public ChartAdapter(Context context, List<RadarModel> radarModels, AppSettings appSettings) {
        this.context = context;
        this.radarModels = radarModels;
        this.settings = appSettings;
    }

    @Override
    public ChartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chart, parent, false);
        return new ChartViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChartViewHolder holder, int position) {
        // The C branch shows the stored values in their plain string form. Every other setting, in
        // any letter case, converts them with celsiusToFahrenheit.
        if (settings.temperature.equalsIgnoreCase("C")) {
            holder.minTemperatureView.setText(radarModels.get(position).minTemperature + "");
            holder.maxTemperatureView.setText(radarModels.get(position).maxTemperature + "");
        } else {
            // The converted value is rounded to the nearest whole number before padding, so the
            // Fahrenheit text never shows a fraction.
            long minF = Math.round(WeatherUtils.celsiusToFahrenheit(radarModels.get(position).minTemperature));
            long maxF = Math.round(WeatherUtils.celsiusToFahrenheit(radarModels.get(position).maxTemperature));

            String minFStr = WeatherUtils.padZeroLong(minF);
            String maxFStr = WeatherUtils.padZeroLong(maxF);

            holder.minTemperatureView.setText(minFStr);
            holder.maxTemperatureView.setText(maxFStr);
        }

        // Colour bands step by three positions, except positions 18 and 19, which form a two-row
        // band. For example, position 4 gets color5 and position 21 gets color16. Positions above
        // 30 match no branch, so no colour is set for them here.
        if (position >= 0 && position < 3) {
            holder.chartBar.setBackgroundColor(context.getResources().getColor(R.color.color3));
        } else if (position < 6) {
            holder.chartBar.setBackgroundColor(context.getResources().getColor(R.color.color5));
        } else if (position < 9) {
            holder.chartBar.setBackgroundColor(context.getResources().getColor(R.color.color7));
        } else if (position < 12) {
            holder.chartBar.setBackgroundColor(context.getResources().getColor(R.color.color9));
        } else if (position < 15) {
            holder.chartBar.setBackgroundColor(context.getResources().getColor(R.color.color11));
        } else if (position < 18) {
            holder.chartBar.setBackgroundColor(context.getResources().getColor(R.color.color13));
        } else if (position < 20) {
            holder.chartBar.setBackgroundColor(context.getResources().getColor(R.color.color15));
        } else if (position < 23) {
            holder.chartBar.setBackgroundColor(context.getResources().getColor(R.color.color16));
        } else if (position < 26) {
            holder.chartBar.setBackgroundColor(context.getResources().getColor(R.color.color17));
        } else if (position <= 30) {
            holder.chartBar.setBackgroundColor(context.getResources().getColor(R.color.color18));
        }
    }

    @Override
    public int getItemCount() {
        return radarModels.size();
    }

    /**
     * Caches the row's views so binding does not search the layout each time. As a non-static
     * inner class, each holder keeps a reference to its adapter.
     */
    public class ChartViewHolder extends RecyclerView.ViewHolder {

        TextView minTemperatureView;
        TextView maxTemperatureView;

        LinearLayout chartBar;

        public ChartViewHolder(View itemView) {
            super(itemView);

            minTemperatureView = itemView.findViewById(R.id.tv_temperature_chart_left);
            maxTemperatureView = itemView.findViewById(R.id.tv_temperature_chart_right);

            chartBar = itemView.findViewById(R.id.ll_temperature_chart);
        }
    }
}
