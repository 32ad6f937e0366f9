/*
 * Shows a horizontal list of hourly forecasts and a vertical list of daily forecasts for one
 * WeatherEntity, and forwards taps on either section to a WeatherFragmentListener. The constructor
 * keeps its inputs and calls initView, which inflates and binds the layout, creates both adapters
 * over the dailyData and hourlyData lists, and then loads the entity through setWeatherEntity.
 * Later calls to setWeatherEntity, setAppSettings and setAddress update the same adapters in place
 * and ask them to redraw.
 */
package com.valrinor.weatherforecast2018.interfaces.home.fragments.subviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.DataDay;
import com.valrinor.weatherforecast2018.core.models.weather.DataHour;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.base.BaseSubView;
import com.valrinor.weatherforecast2018.interfaces.home.fragments.adapters.AdapterWeatherDay;
import com.valrinor.weatherforecast2018.interfaces.home.fragments.adapters.AdapterWeatherHour;
import com.valrinor.weatherforecast2018.interfaces.home.fragments.WeatherFragmentListener;
import com.utility.DebugLog;

import java.util.ArrayList;

public class HourlyDailySubView extends BaseSubView {

    @BindView(R.id.iv_hourly_arrow)
    ImageView ivHourlyArrow;
    @BindView(R.id.rv_hour_weather_address)
    RecyclerView rvHourlyWeatherAddress;
    @BindView(R.id.ll_hourly_address)
    LinearLayout llHourlyAddress;
    @BindView(R.id.iv_daily_arrow)
    ImageView ivDailyArrow;
    @BindView(R.id.rv_day_weather_address)
    RecyclerView rvDailyWeatherAddress;
    @BindView(R.id.ll_daily_address)
    LinearLayout llDailyAddress;

    private Unbinder unbinder;
    private View rootView;
    private Context context;
    private WeatherFragmentListener listener;
    private WeatherEntity weatherEntity;
    private AdapterWeatherDay dailyAdapter;
    private AdapterWeatherHour hourlyAdapter;
    private String addressId = "";
    private String formattedAddress = "";
    private AppSettings appSettings = new AppSettings();
    /**
     * Handed to the daily adapter once; setWeatherEntity refills this same list object rather than
     * replacing it.
     */
    private ArrayList<DataDay> dailyData = new ArrayList<>();
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    /**
     * The entity's UTC offset in hours, converted to milliseconds; stays 0 until an offset parses.
     */
    private int utcOffsetMillis = 0;

    public HourlyDailySubView(Context context, WeatherFragmentListener listener,
                              WeatherEntity weatherEntity, AppSettings appSettings) {
        super(context);

        this.context = context;
        this.listener = listener;
        this.weatherEntity = weatherEntity;
        this.appSettings = appSettings;

        initView();
    }

    /**
     * Expects the RecyclerViews to be bound already. The daily adapter's constructor reads
     * weatherEntity.latitude and longitude, so this step needs a non-null entity.
     */
    protected void setupRecyclerViews() {
        if (weatherEntity != null) {
            addressId = weatherEntity.address_id;
            formattedAddress = weatherEntity.addressFormatted;
        }

        // Setup hourly RecyclerView
        rvHourlyWeatherAddress.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvHourlyWeatherAddress.setItemAnimator(new DefaultItemAnimator());

        // Setup daily RecyclerView
        rvDailyWeatherAddress.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The daily list scrolls with its parent instead of on its own.
        rvDailyWeatherAddress.setNestedScrollingEnabled(false);

        dailyAdapter = new AdapterWeatherDay(getContext(), dailyData, "",
                appSettings, listener, addressId, formattedAddress, weatherEntity.latitude, weatherEntity.longitude);
        rvDailyWeatherAddress.setAdapter(dailyAdapter);

        // The hourly adapter gets the offset as it stands now, which is 0 on first setup;
        // setWeatherEntity passes the parsed value later through setTimeOffset.
        hourlyAdapter = new AdapterWeatherHour(
                getContext(), hourlyData, "", utcOffsetMillis, appSettings, listener, null,
                addressId, formattedAddress);
        rvHourlyWeatherAddress.setAdapter(hourlyAdapter);
    }

    public void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_hourly_daily, null);
        addView(rootView);

        // Binding must precede setupRecyclerViews, which configures the bound RecyclerViews.
        unbinder = ButterKnife.bind(this, rootView);

        setupRecyclerViews();

        // UPDATE DATA
        setWeatherEntity(weatherEntity);
    }

    /**
     * Updates the stored id and pushes the id and time zone into whichever adapters already exist.
     */
    public void setAddress(String addressId, String timeZone) {
        this.addressId = addressId;

        if (dailyAdapter != null) {
            dailyAdapter.setLocationId(addressId);
            dailyAdapter.setTimeZone(timeZone);
        }

        if (hourlyAdapter != null) {
            hourlyAdapter.setLocationId(addressId);
            hourlyAdapter.setTimeZone(timeZone);
        }
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    public void setAppSettings(AppSettings appSettings) {
        this.appSettings = appSettings;

        // Each adapter gets the new settings and a full redraw, so a unit change applies to every
        // visible row.
        if (dailyAdapter != null) {
            dailyAdapter.setSettings(appSettings);
            dailyAdapter.notifyDataSetChanged();
        }

        if (hourlyAdapter != null) {
            hourlyAdapter.setSettings(appSettings);
            hourlyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A null entity is ignored, keeping the previous data on screen.
     */
    public void setWeatherEntity(WeatherEntity weatherEntity) {
        if (weatherEntity == null) {
            return;
        }

        // Offset
        try {
            // The offset is text in hours, so "5.5" gives 5.5 × 60 × 60 × 1000 = 19,800,000 ms. A
            // parse failure is logged and the previous offset is kept. This runs outside the
            // second try, so the offset updates even if the rest of the refresh fails.
            utcOffsetMillis = (int) (Float.parseFloat(weatherEntity.offset) * 60.0f * 60.0f * 1000.0f);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }


        // Any exception in this block ends the refresh at that step with no log, so earlier steps
        // such as the daily list may be updated while later ones are not.
        try {
            this.weatherEntity = weatherEntity;
            formattedAddress = weatherEntity.addressFormatted;

            setAddress(weatherEntity.address_id, weatherEntity.timezone);

            // Daily data
            dailyData.clear();
            // Clearing and refilling in place keeps the list object the daily adapter was given,
            // so notifyDataSetChanged sees the new rows.
            dailyData.addAll(new ArrayList<>(weatherEntity.daily.data));

            // Update settings
            dailyAdapter.setSettings(appSettings);
            dailyAdapter.setLocationName(formattedAddress);
            dailyAdapter.notifyDataSetChanged();

            // Hourly data
            hourlyData.clear();
            hourlyData.addAll(new ArrayList<>(weatherEntity.hourly.data));

            // Update settings
            hourlyAdapter.setSettings(appSettings);
            // The offset parsed above is passed on before the redraw.
            hourlyAdapter.setTimeOffset(utcOffsetMillis);
            hourlyAdapter.setLocationName(formattedAddress);
            hourlyAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
        }
    }

    @OnClick(R.id.ll_daily_address)
    void showDailyDetail() {
        // Taps are forwarded only once an entity has loaded and a listener exists. The ids come
        // from the fields last set by setWeatherEntity or setAddress.
        if (weatherEntity != null && listener != null) {
            listener.onDailyDetailRequested(addressId, formattedAddress, weatherEntity.timezone);
        }
    }

    @OnClick(R.id.ll_hourly_address)
    void showHourlyDetail() {
        if (weatherEntity != null && listener != null) {
            listener.onHourlyDetailRequested(addressId, formattedAddress, weatherEntity.timezone);
        }
    }

    /**
     * Hides both section arrows; nothing in this class shows them again.
     */
    public void hideArrows() {
        ivHourlyArrow.setVisibility(View.GONE);
        ivDailyArrow.setVisibility(View.GONE);
    }
}
