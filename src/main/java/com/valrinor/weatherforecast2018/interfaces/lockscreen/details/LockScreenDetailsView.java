/*
 * Fills the second lock-screen page with a detailed forecast for one WeatherEntity. The
 * constructor looks up every view in the supplied root view, hides the scroll content and sizes a
 * top spacer. bindWeather then shows the content and creates the five forecast sub-views on first
 * use, putting each into its own container; on later calls it hands the existing sub-views the new
 * entity instead. The spacer height depends on the screen height, the navigation bar and whether
 * the shared third banner ad is visible, and updateHeight recomputes it. releaseDialogs tears the
 * sub-views down and clears the context, after which bindWeather does nothing.
 */
package com.valrinor.weatherforecast2018.interfaces.lockscreen.details;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.base.BaseSubView;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.interfaces.customviews.CustomScrollView;
import com.valrinor.weatherforecast2018.interfaces.home.fragments.subviews.DetailsSubView;
import com.valrinor.weatherforecast2018.interfaces.home.fragments.subviews.HourlyDailySubView;
import com.valrinor.weatherforecast2018.interfaces.home.fragments.subviews.PrecipitationSubview;
import com.valrinor.weatherforecast2018.interfaces.home.fragments.subviews.SunMoonSubView;
import com.valrinor.weatherforecast2018.interfaces.home.fragments.subviews.WindPressureSubView;
import com.valrinor.weatherforecast2018.interfaces.lockscreen.LockScreenListener;
import com.valrinor.weatherforecast2018.utils.DisplayUtils;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.valrinor.weatherforecast2018.ads.AdHolder;
import com.utility.UtilsLib;

@SuppressWarnings("ALL")
public class LockScreenDetailsView extends BaseSubView {

    /**
     * Becomes null after releaseDialogs; init and bindWeather check it and do nothing while it is
     * null.
     */
    private Context context;

    private HourlyDailySubView hourlyDailySubView;
    private DetailsSubView detailsSubView;
    private PrecipitationSubview precipitationSubView;
    private WindPressureSubView windPressureSubView;
    private SunMoonSubView sunMoonSubView;
    /**
     * Last entity accepted by bindWeather; setDataTemperatureAndWindSpeed reads today's values
     * from it.
     */
    private WeatherEntity weatherEntity;
    /**
     * Stays GONE until the first bindWeather that gets past its null checks.
     */
    public CustomScrollView scrollView;

    private View rootView;
    private TextView titleView;
    private TextView maxTemperatureView;
    private TextView minTemperatureView;
    private TextView temperatureView;
    private TextView summaryView, paddingTopView;
    private ImageView thumbnailView;
    private ViewGroup nativeDetailsContainer;
    private ViewGroup bottomBannerContainer;
    /**
     * screenHeight is read in bindViews. statusBarHeight receives the navigation bar height when
     * the device has a navigation bar and otherwise stays 0. Both feed adjustHeight.
     */
    private int screenHeight = 0, statusBarHeight = 0;
    private FrameLayout hourlyDailyContainer;
    private FrameLayout detailsContainer;
    private FrameLayout precipitationContainer;
    private FrameLayout windPressureContainer;
    private FrameLayout sunMoonContainer;

    /**
     * The listener argument is not stored. context and rootView must be assigned before init,
     * because bindViews looks up every view in rootView.
     */
    public LockScreenDetailsView(Context context, View rootView, LockScreenListener lockScreen) {
        super(context);
        this.context = context;
        this.rootView = rootView;
        init();
    }

    private void loadStatusBarHeight() {
        if (WeatherUtils.hasNavigationBar(context.getResources())) {
            statusBarHeight = WeatherUtils.getNavigationBarHeight(context);
        }
    }

    // Sizes the top padding so that the details start below the visible lock screen area.
    private void adjustHeight(int bannerHeight) {
        // Spacer = screen height minus the 60sdp strip, the banner and the 135sdp area, plus the
        // navigation bar height. Example: with a 1920 px screen, the two dimens at 180 and 405 px,
        // no banner and no navigation bar, the spacer is 1920 - 585 = 1335 px; a 150 px banner
        // makes it 1185 px.
        int contentHeightView = getResources().getDimensionPixelSize(R.dimen._60sdp);
        int unlock = getResources().getDimensionPixelSize(R.dimen._135sdp);
        int margin = contentHeightView + bannerHeight + unlock;
        int w = screenHeight - margin;
        paddingTopView.setHeight(w + statusBarHeight);

    }

    /**
     * Lets each created sub-view free its resources. The first three use onDestroyView and the
     * last two use onDestroy. Any sub-view that bindWeather never created is skipped.
     */
    private void releaseSubViews() {
        if (hourlyDailySubView != null) {
            hourlyDailySubView.onDestroyView();
        }
        if (detailsSubView != null) {
            detailsSubView.onDestroyView();
        }
        if (precipitationSubView != null) {
            precipitationSubView.onDestroyView();
        }
        if (windPressureSubView != null) {
            windPressureSubView.onDestroy();
        }
        if (sunMoonSubView != null) {
            sunMoonSubView.onDestroy();
        }
    }

    /**
     * Every id must exist in rootView, or the calls made on the views below throw a
     * NullPointerException.
     */
    protected void bindViews() {
        hourlyDailyContainer = rootView.findViewById(R.id.fr_hourly_daily_lock_screen);
        detailsContainer = rootView.findViewById(R.id.fr_details_lock_screen);
        precipitationContainer = rootView.findViewById(R.id.fr_precipitation_lock_screen);
        windPressureContainer = rootView.findViewById(R.id.fr_wind_pressure_lock_screen);
        sunMoonContainer = rootView.findViewById(R.id.fr_sun_moon_lock_screen);
        nativeDetailsContainer = rootView.findViewById(R.id.ll_native_details_lock);
        bottomBannerContainer = rootView.findViewById(R.id.ll_view_banner_bottom);
        titleView = rootView.findViewById(R.id.tv_title_details_lock);
        // A TextView runs a marquee ellipsize only while it is selected, so this lets a long
        // address scroll if the layout uses marquee.
        titleView.setSelected(true);

        ImageView backgroundView = rootView.findViewById(R.id.iv_background);

        thumbnailView = rootView.findViewById(R.id.iv_thumbnail_address);
        paddingTopView = rootView.findViewById(R.id.tv_padding_top_lock);
        summaryView = rootView.findViewById(R.id.tv_summary_address);
        maxTemperatureView = rootView.findViewById(R.id.tv_max_temperature_address);
        minTemperatureView = rootView.findViewById(R.id.tv_min_temperature_address);
        temperatureView = rootView.findViewById(R.id.tv_temperature_address);
        scrollView = rootView.findViewById(R.id.scroll_weather);
        // The content, the banner and the native ad containers start hidden; bindWeather shows
        // only the scroll view again.
        scrollView.setVisibility(View.GONE);
        bottomBannerContainer.setVisibility(View.GONE);
        nativeDetailsContainer.setVisibility(View.GONE);

        // Both heights must be read before adjustHeight uses them. adjustHeight(0) sets the spacer
        // for no banner, and updateHeight then corrects it if the banner is visible.
        screenHeight = DisplayUtils.getScreenHeight(context);
        loadStatusBarHeight();
        adjustHeight(0);
        updateHeight();

    }

    /**
     * Can be called again when the banner's visibility changes. A visible AdHolder.thirdBannerAd
     * counts as 50 dp converted to pixels; at density 3.0 that is 150 px taken off the spacer. A
     * null or hidden banner counts as 0.
     */
    public void updateHeight() {
        if (AdHolder.thirdBannerAd != null && AdHolder.thirdBannerAd.getVisibility() == View.VISIBLE) {
            int bannerHeight = UtilsLib.convertDPtoPixel(context, 50);
            adjustHeight(bannerHeight);
        } else {
            adjustHeight(0);
        }
    }

    /**
     * Without a context nothing is bound, and every view field stays null.
     */
    public void init() {
        if (context == null) {
            return;
        }
        bindViews();
    }

    /**
     * Returns early on a null entity or after releaseDialogs. A null settings is replaced by a
     * fresh AppSettings with its default values.
     */
    public void bindWeather(AppSettings settings, WeatherEntity weatherEntity) {
        if (weatherEntity == null || context == null) {
            return;
        }
        this.weatherEntity = weatherEntity;
        if (settings == null) {
            settings = new AppSettings();
        }
        // Runs before the content is shown; the method has no body here.
        onDataBound();
        scrollView.setVisibility(View.VISIBLE);
        titleView.setText(weatherEntity.addressFormatted);
        // Each sub-view is built and added to its container only on the first bind, so no
        // container ever holds two. Later binds pass the new entity to the existing sub-view. Only
        // the wind and pressure sub-view also receives the new settings; the others keep the
        // settings they were built with.
        if (hourlyDailySubView == null) {
            hourlyDailySubView = new HourlyDailySubView(context, null, weatherEntity, settings);
            hourlyDailySubView.hideArrows();
            hourlyDailyContainer.addView(hourlyDailySubView);
        } else {
            hourlyDailySubView.setWeatherEntity(weatherEntity);
        }
        if (detailsSubView == null) {
            detailsSubView = new DetailsSubView(context, weatherEntity, settings);
            detailsContainer.addView(detailsSubView);
        } else {
            detailsSubView.setWeatherEntity(weatherEntity);
        }

        if (precipitationSubView == null) {
            precipitationSubView = new PrecipitationSubview(context, weatherEntity);
            precipitationContainer.addView(precipitationSubView);
        } else {
            precipitationSubView.setWeatherEntity(weatherEntity);
        }

        if (windPressureSubView == null) {
            windPressureSubView = new WindPressureSubView(context, weatherEntity, settings);
            windPressureContainer.addView(windPressureSubView);
        } else {
            windPressureSubView.setAppSettings(settings);
            windPressureSubView.setWeatherEntity(weatherEntity);
        }

        if (sunMoonSubView == null) {
            sunMoonSubView = new SunMoonSubView(context, weatherEntity, settings);
            sunMoonContainer.addView(sunMoonSubView);
        } else {
            sunMoonSubView.setWeatherEntity(weatherEntity);
        }

        // The summary and icon come from the current conditions; getWeatherIcon gets false here,
        // while the home page passes true.
        summaryView.setText(WeatherUtils.translateSummary(weatherEntity.currently.summary, context));
        thumbnailView.setImageResource(WeatherUtils.getWeatherIcon(weatherEntity.currently.icon, false));
        // Each time the scroll view reaches its bottom, the sun and moon seek bar animation
        // restarts from 0, but only once its previous run has finished, so repeated bottom events
        // never restart a running animation.
        scrollView.setOnBottomReachedListener(new CustomScrollView.ScrollBottomListener() {
            @Override
            public void onBottomReached() {
                if (sunMoonSubView != null && sunMoonSubView.isAnimationFinished()) {
                    sunMoonSubView.animateSeekBar(0);
                }
            }
            @Override
            public void onTopReached() {

            }

            @Override
            public void onScrollChanged(int x, int y, int oldX, int oldY) {

            }
        });

        // The temperatures are filled last, from the entity stored above.
        setDataTemperatureAndWindSpeed(settings);
        if (settings != null) {
            boolean showMap = settings.isLiveWallpaper;
        }
    }

    /**
     * Clears both ad containers and releases the sub-views before dropping the context and the
     * entity, then lets the base class finish. A later bindWeather returns at once because context
     * is null.
     */
    @Override
    public void releaseDialogs() {
        nativeDetailsContainer.removeAllViews();
        bottomBannerContainer.removeAllViews();
        releaseSubViews();
        context = null;
        weatherEntity = null;
        super.releaseDialogs();
    }

    public void onDataBound() {

    }

    /**
     * Fills only the three temperature texts; wind speed is not shown on this page. For "F" the
     * raw entity values are shown, and for "C" they are converted with fahrenheitToCelsius; any
     * other unit string leaves the texts unchanged. Today's min and max come from the first daily
     * entry, so an empty daily list throws here. Example with "F": 71.6 rounds to 72, passes
     * through padZeroLong and gets "°" appended.
     */
    public void setDataTemperatureAndWindSpeed(AppSettings settings) {
        if (weatherEntity == null) {
            return;
        }
        if (settings != null) {
            if (settings.temperature.equals("C")) {
                long temperature = Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.currently.temperature));
                long maxTemperature = Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.daily.data.get(0).temperatureMax));
                long minTemperature = Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.daily.data.get(0).temperatureMin));
                maxTemperatureView.setText(WeatherUtils.padZeroLong(maxTemperature) + "°");
                minTemperatureView.setText(WeatherUtils.padZeroLong(minTemperature) + "°");
                temperatureView.setText(WeatherUtils.padZeroLong(temperature) + "°");
            }
            if (settings.temperature.equals("F")) {
                long temperature = Math.round(weatherEntity.currently.temperature);
                long maxTemperature = Math.round(weatherEntity.daily.data.get(0).temperatureMax);
                long minTemperature = Math.round(weatherEntity.daily.data.get(0).temperatureMin);
                maxTemperatureView.setText(WeatherUtils.padZeroLong(maxTemperature) + "°");
                minTemperatureView.setText(WeatherUtils.padZeroLong(minTemperature) + "°");
                temperatureView.setText(WeatherUtils.padZeroLong(temperature) + "°");
            }
        }
    }
}
