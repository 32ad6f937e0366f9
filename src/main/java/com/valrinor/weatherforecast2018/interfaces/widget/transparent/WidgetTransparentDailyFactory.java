/*
 * Supplies the rows of the transparent widget's daily forecast list, one day per row, from the
 * weather stored for the widget's address. The constructor reads the widget id and the unit.
 * onCreate and onDataSetChanged both rebuild the day list through reloadItems. getViewAt then
 * turns each entry into a row whose click carries the address name and id. Paging lives in
 * pageIndex, which reloadItems wraps back to zero once a page would start past the stored days.
 */
package com.valrinor.weatherforecast2018.interfaces.widget.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.weather.DataDay;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.interfaces.widget.WidgetAddressController;
import com.valrinor.weatherforecast2018.interfaces.widget.WidgetStateCache;
import com.valrinor.weatherforecast2018.interfaces.widget.hourly.HourlyItem;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Feeds the daily list of the transparent widget, showing five days per page. A page turn is
 * requested by adding the widget id to WidgetStateCache.unusedIds.
 */
public class WidgetTransparentDailyFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;
    /**
     * Entries for the current page, at most six. Null entries mean no weather is stored, and their
     * rows show dashes.
     */
    private volatile List<HourlyItem> hourlyItems = new ArrayList<>();
    private volatile int widgetId;
    private volatile String addressId = "";
    private volatile String addressName = "";
    /**
     * Used for the row day names. It stays at the device zone until weather with its own zone is
     * loaded.
     */
    private volatile String timeZoneId = TimeZone.getDefault().getID();
    /**
     * Either "C" or "F". It is read again on every data change, so a unit switch shows on the next
     * list refresh.
     */
    private volatile String temperatureUnit = "C";
    /**
     * The last row built by getViewAt, also handed back as the loading view.
     */
    private RemoteViews itemViews;
    private WidgetAddressController addressLoader;
    /**
     * Zero-based page of five days. onDataSetChanged advances it and reloadItems wraps it to zero.
     */
    private int pageIndex = 0;

    public WidgetTransparentDailyFactory(Context context, Intent intent) {
        this.context = context;
        // Without the extra the id is INVALID_APPWIDGET_ID, and the cache lookups use that value.
        this.widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        // Read at construction; reloadItems updates it with addressName.
        this.addressId = WidgetStateCache.getAddressId(context, widgetId);
        this.temperatureUnit = WeatherUtils.isFahrenheit(context) ? "F" : "C";
        this.addressLoader = new WidgetAddressController();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // A fresh RemoteViews on every call, so no row keeps text set for another row.
        itemViews = new RemoteViews(context.getPackageName(), R.layout.widget_transparent_daily_item);
        // Positions past the list keep the layout's own contents and get only the click intent.
        // The list can be shorter than getCount: with three days stored, only days 0 and 1 are
        // listed.
        if (position <= (hourlyItems.size() - 1)) {
            HourlyItem hourlyItem = hourlyItems.get(position);
            if (hourlyItem != null) {
                // The day name comes from the epoch-millisecond time in the location's zone, using
                // the "EEE" pattern.
                itemViews.setTextViewText(R.id.tv_day_item_widget_hourly,
                        WeatherUtils.formatTimeInZone(hourlyItem.time, timeZoneId, "EEE"));
                itemViews.setImageViewResource(R.id.iv_summary_item_widget_hourly,
                        WeatherUtils.getWeatherIcon(hourlyItem.icon, false));
                // Stored temperatures are Fahrenheit. In Celsius mode they are converted before
                // rounding, so 68.0 gives 20.
                if (temperatureUnit.equals("C")) {
                    itemViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly,
                            String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hourlyItem.maxTemp))));
                    itemViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly,
                            String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hourlyItem.minTemp))));
                } else {
                    itemViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly,
                            String.valueOf(Math.round(hourlyItem.maxTemp)));
                    itemViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly,
                            String.valueOf(Math.round(hourlyItem.minTemp)));
                }
            } else {
                itemViews.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                // Clears any icon so a placeholder row shows none.
                itemViews.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                itemViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
                itemViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, "--");
            }
        }
        // These extras are merged into the list's pending intent template, so a tap carries this
        // address.
        final Intent fillInIntent = new Intent();
        fillInIntent.putExtra("address_name", addressName);
        fillInIntent.putExtra("address_id", addressId);
        itemViews.setOnClickFillInIntent(R.id.ll_item_widget_hourly, fillInIntent);
        return itemViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null until getViewAt has run once.
        return itemViews;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        // Always five rows, whatever the list holds. A sixth entry is never shown, and missing
        // entries keep the bare layout.
        return 5;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, which hasStableIds declares stable.
        return position;
    }

    @Override
    public void onCreate() {
        DebugLog.loge("mAppWidgetId: " + widgetId);
        // Fills the list before the first getViewAt.
        reloadItems();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onDataSetChanged() {
        this.temperatureUnit = WeatherUtils.isFahrenheit(context) ? "F" : "C";
        if (WidgetStateCache.unusedIds.contains(String.valueOf(widgetId))) {
            // Removing the id makes one request turn the page only once.
            WidgetStateCache.unusedIds.remove(String.valueOf(widgetId));
            pageIndex++;
        }
        reloadItems();
    }

    private void reloadItems() {
        // The address is resolved from the cached position and the widget id, the same way the
        // provider does it.
        int lastAddressIndex = WidgetStateCache.getAddressPosition(context, widgetId);
        Address address = addressLoader.resolveAddress(context, lastAddressIndex, widgetId);
        WeatherEntity weatherEntity = address != null ? AppDataStore.getWeatherEntity(context, address.id) : null;
        // The list is emptied and then refilled only after the new page is fully built in a
        // separate list.
        hourlyItems.clear();
        List<HourlyItem> hourlyItemTemp = new ArrayList<>();
        if (weatherEntity != null && address != null) {
            timeZoneId = weatherEntity.timezone;
            addressName = address.formattedAddress;
            addressId = address.id;
            // Pages of five days; start over at the first page once past the end
            if (((pageIndex - 1) * 5) >= weatherEntity.daily.data.size()
                    || (pageIndex * 5) >= weatherEntity.daily.data.size()) {
                // Example: with 8 days stored, pageIndex 2 starts at 10, which is past the data,
                // so paging returns to page 0.
                pageIndex = 0;
            }

            int positionStart = pageIndex * 5;
            // The end lies one page past the start, and the loop includes it.
            int positionEnd = ((pageIndex + 1) * 5);
            int positionStartTemp;
            if (positionEnd >= weatherEntity.daily.data.size()) {
                // Pulls the last page back so it ends near the end of the data. For example, with
                // 8 days on page 1: end 10, start 5 − (10 − 7) = 2, giving days 2 to 6. It starts
                // at day 0 at the earliest.
                positionStartTemp = Math.max(0, positionStart - (positionEnd - (weatherEntity.daily.data.size() - 1)));
            } else {
                positionStartTemp = positionStart;
            }

            // The inclusive range and the check below leave out the last stored day. With 8 days
            // on page 0 the loop runs from 0 to 5 and keeps all six entries, of which getCount
            // shows five.
            for (int i = positionStartTemp; i <= positionEnd; i++) {
                if (i < weatherEntity.daily.data.size() - 1) {
                    hourlyItemTemp.add(toHourlyItem(weatherEntity.daily.data.get(i)));
                }
            }
        } else {
            // With no address or no weather the page resets, and six null entries turn every row
            // into dashes.
            pageIndex = 0;
            for (int i = 0; i <= 5; i++) {
                hourlyItemTemp.add(null);
            }
        }
        hourlyItems.addAll(hourlyItemTemp);
    }

    private HourlyItem toHourlyItem(DataDay dataDay) {
        HourlyItem hourlyItem = new HourlyItem();
        hourlyItem.icon = dataDay.icon;
        // Converts seconds to the milliseconds that formatTimeInZone is given.
        hourlyItem.time = dataDay.time * 1000L;
        hourlyItem.minTemp = dataDay.temperatureMin;
        hourlyItem.maxTemp = dataDay.temperatureMax;
        return hourlyItem;
    }
}
