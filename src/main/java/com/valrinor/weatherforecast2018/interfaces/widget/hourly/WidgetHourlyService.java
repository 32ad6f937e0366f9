/*
 * Supplies the rows of a home-screen widget's list from weather data already saved on the device.
 * onGetViewFactory builds one HourlyFactory per widget id. The host then calls onCreate or
 * onDataSetChanged, which rebuild the items list, followed by getCount and getViewAt for each row.
 * The factory keeps the page, time zone and address between those calls, so every row reflects the
 * last load.
 */
package com.valrinor.weatherforecast2018.interfaces.widget.hourly;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.weather.DataHour;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.interfaces.widget.WidgetAddressController;
import com.valrinor.weatherforecast2018.interfaces.widget.WidgetStateCache;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds a widget's hourly list: five hours a page, from the cached forecast of the widget's
 * address. A page turn is asked for by adding the widget id to WidgetStateCache.addressIds.
 */
public class WidgetHourlyService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // A missing extra yields INVALID_APPWIDGET_ID, which is then used as the widget id for
        // every lookup.
        return new HourlyFactory(this, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID));
    }

    static class HourlyFactory implements RemoteViewsFactory {
        private static final int PAGE_SIZE = 5;
        private final Context context;
        private final int widgetId;
        private final List<HourlyItem> items = new ArrayList<>();
        /**
         * Set only by a successful load; getViewAt formats every hour in this zone.
         */
        private String timeZone;
        private String addressId = "";
        private String addressName = "";
        /**
         * Zero-based page; its rows are indices pageIndex*5 to pageIndex*5+4, clamped to the
         * number of hours.
         */
        private int pageIndex = 0;

        HourlyFactory(Context context, int widgetId) {
            this.context = context;
            this.widgetId = widgetId;
        }

        @Override
        public void onCreate() {
            loadItems();
        }

        @Override
        public void onDataSetChanged() {
            // remove returns true only when the id was queued, so one request advances one page
            // and is consumed; an unqueued refresh reloads the same page.
            if (WidgetStateCache.addressIds.remove(String.valueOf(widgetId))) {
                pageIndex++;
            }
            loadItems();
        }

        private void loadItems() {
            // Cleared first, so a failed load leaves zero rows rather than the previous page.
            items.clear();
            Address address = new WidgetAddressController().resolveAddress(context,
                    WidgetStateCache.getAddressPosition(context, widgetId), widgetId);
            WeatherEntity weather = address != null ? AppDataStore.getWeatherEntity(context, address.id) : null;
            if (weather == null || weather.hourly == null || weather.hourly.data == null) {
                // On failure the page resets, but addressId, addressName and timeZone keep their
                // earlier values.
                pageIndex = 0;
                return;
            }
            addressId = address.id;
            addressName = address.formattedAddress;
            timeZone = weather.timezone;
            List<DataHour> hours = weather.hourly.data;
            // Wraps past the end: with 48 hours, page 9 shows indices 45 to 47, and page 10 gives
            // 50 >= 48, so it falls back to page 0.
            if (pageIndex * PAGE_SIZE >= hours.size()) pageIndex = 0;
            for (int i = pageIndex * PAGE_SIZE; i < Math.min(hours.size(), (pageIndex + 1) * PAGE_SIZE); i++) {
                HourlyItem item = new HourlyItem();
                item.icon = hours.get(i).icon;
                // Multiplying by 1000 turns the stored hour time into the milliseconds HourlyItem
                // holds.
                item.time = hours.get(i).time * 1000L;
                item.maxTemp = hours.get(i).temperature;
                // The felt temperature goes in minTemp, so the row's min slot shows apparent
                // temperature, not a low.
                item.minTemp = hours.get(i).apparentTemperature;
                items.add(item);
            }
        }

        /** The hour, its icon, the temperature and the felt temperature. */
        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_transparent_daily_item);
            HourlyItem item = items.get(position);
            // Items stay in °F and are converted per row, then rounded with Math.round, so 71.5 °F
            // shows as 72.
            boolean celsius = !WeatherUtils.isFahrenheit(context);
            // Settings are read on every row; any timeFormat other than "12h" gives the 24-hour
            // pattern.
            String hourFormat = "12h".equals(AppDataStore.getAppSettings(context).timeFormat) ? "hh:mm a" : "HH:mm";
            views.setTextViewText(R.id.tv_day_item_widget_hourly, WeatherUtils.formatTimeInZone(item.time, timeZone, hourFormat));
            views.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherUtils.getWeatherIcon(item.icon, false));
            views.setTextViewText(R.id.tv_temp_max_item_widget_hourly,
                    String.valueOf(Math.round(celsius ? WeatherUtils.fahrenheitToCelsius(item.maxTemp) : item.maxTemp)));
            views.setTextViewText(R.id.tv_temp_min_item_widget_hourly,
                    String.valueOf(Math.round(celsius ? WeatherUtils.fahrenheitToCelsius(item.minTemp) : item.minTemp)));
            Intent fillInIntent = new Intent();
            fillInIntent.putExtra("address_name", addressName);
            fillInIntent.putExtra("address_id", addressId);
            // The extras are merged with the list's pending intent template, so every row on a
            // page carries the same address.
            views.setOnClickFillInIntent(R.id.ll_item_widget_hourly, fillInIntent);
            return views;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public RemoteViews getLoadingView() {
            // Null lets the host show its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions within the current page.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public void onDestroy() {
        }
    }
}
