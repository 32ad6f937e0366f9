/*
 * Shows the weather page for one saved address. It inflates a layout, binds its views and takes
 * data from a WeatherPresenter through the WeatherDetailsView methods it overrides. load creates
 * the presenter once and starts it, and setAddress, applySettings, setBackground and
 * setWeatherEntity then fill the page. setWeatherEntity applies only entities newer than the last
 * one shown, creating or updating the child subviews inside their frame containers. While resumed,
 * a Handler message refreshes the weather every 30 minutes and a time-tick receiver keeps the
 * local clock text current. onPause, releaseHeavyViews and destroy each tear down a different
 * amount of this state.
 */
package com.valrinor.weatherforecast2018.interfaces.home.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.base.BaseSubView;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.interfaces.customviews.CustomScrollView;
import com.valrinor.weatherforecast2018.interfaces.home.fragments.subviews.DetailsSubView;
import com.valrinor.weatherforecast2018.interfaces.home.fragments.subviews.HourlyDailySubView;
import com.valrinor.weatherforecast2018.interfaces.home.fragments.subviews.MapSubView;
import com.valrinor.weatherforecast2018.interfaces.home.fragments.subviews.PrecipitationSubview;
import com.valrinor.weatherforecast2018.interfaces.home.fragments.subviews.SunMoonSubView;
import com.valrinor.weatherforecast2018.interfaces.home.fragments.subviews.TemperatureSubView;
import com.valrinor.weatherforecast2018.interfaces.home.fragments.subviews.WindPressureSubView;
import com.valrinor.weatherforecast2018.services.notifications.ongoing.OngoingNotificationService;
import com.valrinor.weatherforecast2018.utils.BackgroundResolver;
import com.valrinor.weatherforecast2018.utils.DisplayUtils;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.valrinor.weatherforecast2018.ads.AdHolder;
import com.valrinor.weatherforecast2018.ads.AdsHelper;
import com.valrinor.weatherforecast2018.ads.PermissionHelper;
import com.valrinor.weatherforecast2018.ads.TimeFormatter;
import com.valrinor.weatherforecast2018.notification.LockScreenController;
import com.utility.DebugLog;
import com.utility.UtilsLib;

/**
 * Acts as the presenter's view, handles clicks on the header buttons, and, as Handler.Callback,
 * receives the periodic refresh message posted by scheduleRefresh.
 */
public class WeatherView extends BaseSubView implements WeatherDetailsView, View.OnClickListener, Handler.Callback {

    /**
     * The Fr* FrameLayouts are empty containers: child subviews are created in code, added with
     * addView and removed with removeAllViews when released.
     */
    @BindView(R.id.fr_temperature_weather)
    FrameLayout frTemperatureAddress;
    @BindView(R.id.fr_hourly_daily)
    FrameLayout frHourlyDaily;
    @BindView(R.id.fr_map)
    FrameLayout frMap;
    @BindView(R.id.fr_wind_pressure)
    FrameLayout frWindPressure;
    @BindView(R.id.fr_details)
    FrameLayout frDetails;
    @BindView(R.id.fr_sun_moon)
    FrameLayout frSunMoon;
    @BindView(R.id.fr_precipitation)
    FrameLayout frPrecipitation;
    /**
     * Hidden by initViews and whenever a null entity arrives; shown again once weather data is
     * applied.
     */
    @BindView(R.id.scroll_weather)
    CustomScrollView scrollWeather;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.iv_background)
    ImageView ivBackground;
    /**
     * Receives resource-based backgrounds in every mode, and also the live wallpaper after it
     * finishes loading into ivBackground.
     */
    @BindView(R.id.iv_background_clone)
    ImageView ivBackgroundClone;
    @BindView(R.id.iv_lock_address)
    ImageView ivLockScreen;
    @BindView(R.id.tv_hour_time_address)
    TextView tvHourTimeAddress;
    @BindView(R.id.tv_title_address)
    TextView tvTitleAddress;
    @BindView(R.id.tv_padding_top)
    TextView tvPaddingTop;
    @BindView(R.id.tv_padding_bottom)
    TextView tvPaddingBottom;
    @BindView(R.id.tv_lock_address)
    TextView tvLockAddress;
    /**
     * Shown in place of viewDetailsAddress when the presenter reports ads enabled.
     */
    @BindView(R.id.rl_admob_address)
    LinearLayout viewAdMobAddress;
    @BindView(R.id.btn_gift_address)
    LinearLayout btnGiftAddress;
    @BindView(R.id.rl_details_address)
    RelativeLayout viewDetailsAddress;
    @BindView(R.id.ll_navigation_menu)
    LinearLayout llNavigationMenu;
    @BindView(R.id.rl_menu_address)
    RelativeLayout viewMenuAddress;
    @BindView(R.id.ll_native_address)
    ViewGroup viewNativeAdsAddress;
    @BindView(R.id.ll_native_page_address)
    ViewGroup viewNativeAdsPageAddress;
    @BindView(R.id.ll_lock_address)
    LinearLayout llLockScreenAddress;
    @BindView(R.id.rl_option_address)
    FrameLayout viewOptionAddress;
    @BindView(R.id.swipe_refresh_weather)
    SwipeRefreshLayout swipeRefreshWeather;
    @BindView(R.id.btn_current_location)
    LinearLayout btnCurrentLocation;
    @BindView(R.id.ll_title_address)
    LinearLayout llTitleAddress;
    @BindView(R.id.ll_click_location_address)
    LinearLayout llClickAddLocationAddress;

    /**
     * The only message code this view posts; removing it before each send keeps at most one
     * refresh pending.
     */
    private static final int MSG_REFRESH = 22;

    /**
     * The last entity actually applied; replaced only when setWeatherEntity sees a newer updated
     * value.
     */
    private WeatherEntity weatherEntity;
    private Address address;

    /**
     * Threshold compared with the on-screen y of the map and sun/moon frames: a frame whose top is
     * above this value is treated as visible.
     */
    private int screenHeight;

    private HourlyDailySubView hourlyDailyView;
    private TemperatureSubView temperatureView;
    private SunMoonSubView sunMoonView;
    private MapSubView mapView;
    private WindPressureSubView windPressureView;
    private PrecipitationSubview precipitationView;
    private DetailsSubView detailsView;

    private View rootView;
    private Unbinder unbinder;

    /**
     * The updated value of the applied entity; resetting it to 0 makes the next non-null entity
     * with a larger updated value be applied in full.
     */
    private long lastUpdated = 0;
    private Context context;
    private String addressId;
    private int position;

    /**
     * Starts as a default instance so updateTime, setWeatherData and onClick can read it before
     * applySettings has supplied the real settings.
     */
    private AppSettings settings = new AppSettings();
    /**
     * Units last pushed to the wind/pressure and details subviews; applySettings compares against
     * them to see whether a unit changed.
     */
    private String temperatureUnit = "";
    private String windSpeedUnit = "";
    /**
     * Last non-empty wallpaper URL, kept so applySettings can reload it when live wallpaper is
     * switched back on.
     */
    private String wallpaperUrl = "";

    // UTC offset of the location in milliseconds
    private int timeOffset = 0;

    /**
     * Created lazily by scheduleRefresh, bound to the Looper of the thread that first schedules.
     */
    private Handler handler;
    /**
     * True from releaseHeavyViews until the end of the next setWeatherData; refreshWeather and
     * checkSunMoonVisibility behave differently while it is set.
     */
    private boolean viewsReleased = false;

    /**
     * Records that the sun/moon seek bar has already animated, so later passes only mark it as
     * done instead of replaying it.
     */
    private boolean hasRunAnimation = false;
    /**
     * Copied into presenter.refreshing, both in load and whenever setClonePage changes it.
     */
    private boolean clonePage = false;

    /**
     * ACTION_TIME_TICK arrives once a minute while registered; onResume registers it and onPause
     * or destroy unregisters it.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    private WeatherPresenter presenter;
    private WeatherFragmentListener listener;

    /**
     * init runs here because every other method relies on the views that init binds.
     */
    public WeatherView(@NonNull Context context, WeatherFragmentListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        init();
    }

    /**
     * The 24-hour text is written first and overwritten when the setting is "12h". The entity
     * check ensures timeOffset has been parsed from real data before any time is shown.
     */
    private void updateTime() {
        if (settings == null || weatherEntity == null) return;
        tvHourTimeAddress.setText(TimeFormatter.formatTime(timeOffset, "HH:mm"));

        if (settings.timeFormat.equals("12h"))
            tvHourTimeAddress.setText(TimeFormatter.formatTime(timeOffset, "hh:mm a"));
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch; only the positive button acts,
     * and "keep" just closes it.
     */
    private void showLockConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.lbl_confirm_turn_off_lock_screen);
        builder.setPositiveButton(context.getString(R.string.txt_turn_off),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        turnOffLockScreen();
                    }
                });

        builder.setNegativeButton(context.getString(R.string.txt_keep), null);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Persists the flag through the presenter before starting the lock screen, mirroring
     * turnOffLockScreen.
     */
    private void turnOnLockScreen() {
        presenter.saveCurrentLocationEnabled(true);
        LockScreenController.startLockScreen(context);
    }

    /**
     * With a visible home banner the page is lifted by 50 dp (converted to pixels for the device
     * density) so the banner does not cover it; otherwise the margin is 1 pixel.
     */
    private void updateBottomMargin() {
        ViewGroup bannerAd = AdHolder.homeBannerAd;
        if (bannerAd != null && ((bannerAd).getVisibility() == VISIBLE)) {
            setMarginBottomLayout(UtilsLib.convertDPtoPixel(getContext(), 50));
        } else {
            setMarginBottomLayout(1);
        }
    }

    /**
     * Only the icon changes here; toggling the setting itself happens in onClick and the lock
     * dialog.
     */
    private void updateLockIcon(AppSettings settings) {
        if (settings == null) return;
        if (!settings.isLockScreen) {
            ivLockScreen.setImageResource(R.drawable.ic_unlock);
        } else {
            ivLockScreen.setImageResource(R.drawable.ic_lock);
        }
    }

    /**
     * Called from destroy. Each existing child subview is torn down; temperature, wind/pressure
     * and sun/moon use onDestroy, the others onDestroyView.
     */
    private void releaseSubViews() {
        if (temperatureView != null) {
            temperatureView.onDestroy();
            temperatureView = null;
        }

        if (hourlyDailyView != null) {
            hourlyDailyView.onDestroyView();
            hourlyDailyView = null;
        }

        if (detailsView != null) {
            detailsView.onDestroyView();
            detailsView = null;
        }

        if (mapView != null) {
            mapView.onDestroyView();
            mapView = null;
        }

        if (precipitationView != null) {
            precipitationView.onDestroyView();
            precipitationView = null;
        }

        if (windPressureView != null) {
            windPressureView.onDestroy();
            windPressureView = null;
        }

        if (sunMoonView != null) {
            sunMoonView.onDestroy();
        }
    }

    private void turnOffLockScreen() {
        presenter.saveCurrentLocationEnabled(false);
        LockScreenController.stopLockScreen(context);
    }

    /**
     * In ads mode the header shows the add-location label and the ad area, and the scroll view is
     * left as it was. Otherwise the details and clock are shown. The title is rewritten only when
     * its trimmed text differs, and the hourly view gets the entity's timezone if weather is
     * loaded, else the address's.
     */
    private void setDataAddress(Address address) {
        if (address == null) {
            return;
        }
        this.address = address;
        progressBar.setVisibility(View.GONE);
        tvTitleAddress.setVisibility(View.VISIBLE);
        if (presenter.adsEnabled) {
            tvHourTimeAddress.setVisibility(View.GONE);
            viewAdMobAddress.setVisibility(View.VISIBLE);
            viewDetailsAddress.setVisibility(View.GONE);
            tvTitleAddress.setText(context.getString(R.string.lbl_add_location));
        } else {
            tvHourTimeAddress.setVisibility(View.VISIBLE);
            viewAdMobAddress.setVisibility(View.GONE);
            viewDetailsAddress.setVisibility(View.VISIBLE);
            scrollWeather.setVisibility(View.VISIBLE);
            if (!tvTitleAddress.getText().toString().trim().equals(address.formattedAddress.trim()))
                tvTitleAddress.setText(address.formattedAddress);
            if (hourlyDailyView != null) {
                hourlyDailyView.setAddress(address.id, weatherEntity != null ? weatherEntity.timezone : address.timezone);
            }
        }
    }

    /**
     * Caches the units so applySettings can detect changes. The wind/pressure subview is created
     * here rather than in setWeatherData, so it exists only once both an entity and settings are
     * available.
     */
    private void setDataTemperatureAndWindSpeed(AppSettings appSettings) {
        if (weatherEntity == null) {
            return;
        }

        if (appSettings != null) {
            temperatureUnit = appSettings.temperature;
            windSpeedUnit = appSettings.windSpeed;
            if (detailsView != null) {
                detailsView.setAppSettings(appSettings);
            }

            if (windPressureView == null) {
                windPressureView = new WindPressureSubView(context, weatherEntity, appSettings);
                frWindPressure.addView(windPressureView);
            } else {
                windPressureView.setAppSettings(appSettings);
            }
        }
    }

    /**
     * The cast requires swipeRefreshWeather to sit in a RelativeLayout; any other parent would
     * make it throw ClassCastException.
     */
    private void setMarginBottomLayout(int bottomMargin) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) swipeRefreshWeather.getLayoutParams();
        layoutParams.bottomMargin = bottomMargin;
        swipeRefreshWeather.setLayoutParams(layoutParams);
    }

    /**
     * Applies a new entity to every part of the page. Everything after the null check is inside
     * one try, so an exception logs and skips the remaining steps, yet viewsReleased is still
     * cleared at the end.
     */
    private void setWeatherData(WeatherEntity weatherEntity) {
        DebugLog.logd("[" + position + "]: setWeatherData");
        if (weatherEntity == null) {
            return;
        }
        try {
            try {
                // The offset is hours as text, e.g. "5.5" gives 5.5*60*60*1000 = 19,800,000 ms.
                // Even 14 hours (50,400,000 ms) fits in an int. On a parse error the previous
                // offset stays.
                timeOffset = (int) (Float.parseFloat(weatherEntity.offset) * 60 * 60 * 1000);
            } catch (Exception e) {
                DebugLog.loge(e);
            }

            // Started on every applied entity while the ongoing notification setting is on.
            if (settings.isOngoingNotification)
                context.startService(new Intent(context, OngoingNotificationService.class));

            if (weatherEntity.addressFormatted != null && !weatherEntity.addressFormatted.isEmpty()) {
                if (!tvTitleAddress.getText().toString().trim().equals(weatherEntity.addressFormatted.trim())) {
                    tvTitleAddress.setText(weatherEntity.addressFormatted);
                }
            }

            updateTime();

            // Needs address to be set already, since its country code selects the background
            // together with the current icon.
            WeatherUtils.loadIconFallback(context, BackgroundResolver.getBackgroundResource(weatherEntity.currently.icon, address.country_code), ivBackgroundClone);

            // Each subview follows the same rule: build it and add it to its frame the first time,
            // afterwards only hand it the new entity.
            if (temperatureView == null) {
                temperatureView = new TemperatureSubView(context, weatherEntity, settings);
                frTemperatureAddress.addView(temperatureView);
            } else {
                temperatureView.setWeatherEntity(weatherEntity);
            }

            if (hourlyDailyView == null) {
                hourlyDailyView = new HourlyDailySubView(context, listener, weatherEntity, settings);
                frHourlyDaily.addView(hourlyDailyView);
            } else {
                hourlyDailyView.setWeatherEntity(weatherEntity);
            }

            if (detailsView == null) {
                detailsView = new DetailsSubView(context, weatherEntity, settings);
                frDetails.addView(detailsView);
            } else {
                detailsView.setWeatherEntity(weatherEntity);
            }

            if (mapView == null) {
                mapView = new MapSubView(context, listener, weatherEntity);
                frMap.addView(mapView);
            } else {
                mapView.setWeatherEntity(weatherEntity);
            }

            if (precipitationView == null) {
                precipitationView = new PrecipitationSubview(context, weatherEntity);
                frPrecipitation.addView(precipitationView);
            } else {
                precipitationView.setWeatherEntity(weatherEntity);
            }

            if (sunMoonView == null) {
                sunMoonView = new SunMoonSubView(context, weatherEntity, settings);
                frSunMoon.addView(sunMoonView);
            } else {
                sunMoonView.setWeatherEntity(weatherEntity);
            }

            // Must come after the sun/moon subview is recreated above, because after
            // releaseHeavyViews it was null.
            checkSunMoonVisibility();

            onLoaded();

            setDataTemperatureAndWindSpeed(settings);
            updateLockIcon(settings);
            scrollWeather.setVisibility(View.VISIBLE);

            // Set on every apply. Scrolling rechecks whether the map has come on screen, and
            // reaching the bottom replays the sun/moon seek bar once its previous animation has
            // finished.
            scrollWeather.setOnBottomReachedListener(new CustomScrollView.ScrollBottomListener() {
                @Override
                public void onScrollChanged(int l, int t, int oldl, int oldt) {
                    checkMapVisibility();
                }

                @Override
                public void onBottomReached() {
                    if (sunMoonView != null && sunMoonView.isAnimationFinished()) {
                        hasRunAnimation = true;
                        sunMoonView.animateSeekBar(0);
                    }
                }

                @Override
                public void onTopReached() {

                }
            });
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        viewsReleased = false;
    }

    /**
     * Registration errors are only logged, so a failure leaves the clock text unchanged until the
     * next applied entity or settings change.
     */
    private void registerTimeTick() {
        try {
            context.registerReceiver(timeTickReceiver,
                    new IntentFilter(Intent.ACTION_TIME_TICK));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Stops the sun/moon animation and any pending refresh but leaves views and the receiver in
     * place.
     */
    public void pauseUpdates() {
        if (sunMoonView != null) {
            sunMoonView.cancelAnimation();
        }

        if (handler != null) {
            handler.removeMessages(MSG_REFRESH);
        }
    }

    /**
     * The presenter is created and attached once; later calls reuse it. refreshing, the address id
     * and the position must be set before initView so it starts with the right page.
     */
    public void load(int position, String addressId) {
        this.position = position;
        this.addressId = addressId;
        if (presenter == null) {
            presenter = new WeatherPresenter(context);
            presenter.setView(this);
        }
        presenter.refreshing = clonePage;
        presenter.setAddressId(addressId);
        presenter.setPosition(position);
        presenter.initView();
        updateAdsVisibility();
    }

    @Override
    public void showLoadingDialog() {
        WeatherUtils.showProgress(context, context.getString(R.string.lbl_loading_weather_data));
    }

    /**
     * Only forwards onPause to the map subview if one exists.
     */
    public void refreshMap() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    /**
     * Drops the map, precipitation, wind/pressure and sun/moon subviews and empties their frames.
     * The map comes back through checkMapVisibility. The others come back only through
     * setWeatherData, which is why refreshWeather resets lastUpdated while viewsReleased is set.
     */
    public void releaseHeavyViews() {

        viewsReleased = true;

        if (mapView != null) {
            frMap.removeAllViews();
            mapView.onDestroyView();
            mapView = null;
        }

        if (precipitationView != null) {
            frPrecipitation.removeAllViews();
            precipitationView.onDestroyView();
            precipitationView = null;
        }

        if (windPressureView != null) {
            frWindPressure.removeAllViews();
            windPressureView.onDestroy();
            windPressureView = null;
        }

        if (sunMoonView != null) {
            frSunMoon.removeAllViews();
            sunMoonView.onDestroy();
            sunMoonView = null;
        }
    }

    /**
     * Only stops the swipe spinner; the separate progress bar is handled by stopRefreshing.
     */
    @Override
    public void hideLoading() {
        if (swipeRefreshWeather != null && swipeRefreshWeather.isRefreshing()) {
            swipeRefreshWeather.setRefreshing(false);
        }
    }

    @Override
    public void startRefreshing() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void stopRefreshing() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Does nothing when GPS is off; the listener is asked for a location only when it is on.
     */
    @Override
    public void requestGpsLocation() {
        if (WeatherUtils.isGpsEnabled(context)) {
            listener.onLocationRequested();
        }
    }

    public String getAddressId() {
        return addressId;
    }

    /**
     * Each refresh message triggers a refresh and queues the next one 1,800,000 ms (30 minutes)
     * later. Returning false is enough because nothing else handles this message.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (msg.what == MSG_REFRESH) {
            refreshWeather();
            if (context != null) {
                scheduleRefresh(1800000L);
            }
        }
        return false;
    }

    /**
     * INVISIBLE keeps the button's space, so the header layout does not shift when it is hidden.
     */
    @Override
    public void setCurrentLocationEnabled(boolean enabled) {
        if (enabled) {
            btnCurrentLocation.setVisibility(View.VISIBLE);
        } else {
            btnCurrentLocation.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * In ads mode the subviews and clock are left untouched. Units are pushed again only on a
     * change, e.g. switching temperature units. Without live wallpaper the resource background
     * goes into the clone and the wallpaper image is cleared; with it, the stored URL is reloaded.
     */
    @Override
    public void applySettings(AppSettings settings) {
        this.settings = settings;

        if (!presenter.adsEnabled) {
            updateTime();
            if (hourlyDailyView != null) hourlyDailyView.setAppSettings(settings);
            if (sunMoonView != null) sunMoonView.setAppSettings(settings);
            if (temperatureView != null) temperatureView.setAppSettings(settings);
        }

        if (!settings.temperature.equals(temperatureUnit) || !settings.windSpeed.equals(windSpeedUnit)) {
            if (!presenter.adsEnabled)
                setDataTemperatureAndWindSpeed(settings);
        }

        if (!settings.isLiveWallpaper) {
            if (weatherEntity != null)
                WeatherUtils.loadIconPlaceholder(context, BackgroundResolver.getBackgroundResource(weatherEntity.currently.icon, address.country_code), ivBackgroundClone);
            else
                WeatherUtils.loadIconPlaceholder(context, WeatherUtils.backgroundResId, ivBackgroundClone);

            ivBackground.setImageDrawable(null);
        } else {
            setBackground(wallpaperUrl);
        }

        updateLockIcon(settings);
    }

    /**
     * Lock toggle: turning it on needs the overlay permission, and without it the listener's
     * onMapRequested is called instead. Turning it off always asks for confirmation first.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_current_location: {
                if (listener != null) {
                    listener.onLocationRequested();
                }
                break;
            }
            case R.id.ll_title_address:
            case R.id.ll_click_location_address: {
                if (listener != null) {
                    listener.onManageLocations();
                }
                break;
            }
            case R.id.btn_gift_address: {
                if (listener != null) {
                    listener.onMenuOpened();
                }
                break;
            }
            case R.id.ll_navigation_menu: {
                if (listener != null) {
                    listener.onSettingsRequested();
                }
                break;
            }
            case R.id.ll_lock_address: {
                if (settings != null) {
                    if (!settings.isLockScreen) {
                        if (PermissionHelper.getInstance().canDrawOverlays(context)) {
                            Toast.makeText(context, context.getString(R.string.msg_lock_screen_on), Toast.LENGTH_LONG).show();
                            turnOnLockScreen();
                        } else
                            listener.onMapRequested();
                    } else {
                        showLockConfirmDialog();
                    }
                }
                break;
            }
        }
    }

    /**
     * Removing any pending message first means repeated calls, from onResume and from
     * handleMessage, restart one timer instead of stacking several.
     */
    @Override
    public void scheduleRefresh(long delayMillis) {
        if (handler == null) {
            handler = new Handler(this);
        }

        handler.removeMessages(MSG_REFRESH);

        Message msg = new Message();
        msg.what = MSG_REFRESH;

        handler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Skipped in ads mode and for pages whose id contains "first_" or "last_". When the map
     * frame's top is above the screen bottom, after 500 ms the radar loads, or the map subview is
     * rebuilt first if onPause or releaseHeavyViews destroyed it.
     */
    public void checkMapVisibility() {
        if (!presenter.adsEnabled && !addressId.contains("first_") && !addressId.contains("last_")) {
            int[] location = {0, 0};
            frMap.getLocationOnScreen(location);
            if (location[1] < screenHeight && weatherEntity != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mapView != null) {
                            mapView.loadRadarMap();
                        } else if (mapView == null && weatherEntity != null) {
                            mapView = new MapSubView(context, listener, weatherEntity);
                            frMap.removeAllViews();
                            frMap.addView(mapView);
                            mapView.loadRadarMap();
                        }
                    }
                }, 500);
            }
        }
    }

    /**
     * Acts only right after heavy views were released and rebuilt. The first time the frame is on
     * screen the seek bar animates; later it is just marked as already run.
     */
    public void checkSunMoonVisibility() {
        if (viewsReleased && !presenter.adsEnabled) {
            int[] location = {0, 0};
            frSunMoon.getLocationOnScreen(location);
            if (location[1] < screenHeight) {
                if (hasRunAnimation) {
                    sunMoonView.setHadRunAnimation(true);
                } else {
                    hasRunAnimation = true;
                    sunMoonView.animateSeekBar(0);
                }
            }
        }
    }

    /**
     * The presenter is detached first so no callback reaches views being released. Unbinding
     * follows the subview teardown, and an unregister error (for instance when the receiver is not
     * registered) is ignored.
     */
    @Override
    public void destroy() {
        if (presenter != null)
            presenter.detach();

        pauseUpdates();
        releaseSubViews();
        unbinder.unbind();
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
        }
        super.destroy();
    }

    /**
     * The map subview is destroyed, to be rebuilt by checkMapVisibility. The refresh timer and
     * clock ticks stop until onResume registers and schedules them again.
     */
    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onDestroyView();
            mapView = null;
        }
        if (handler != null) {
            handler.removeMessages(MSG_REFRESH);
        }
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void setAddress(Address address) {
        DebugLog.logd("[" + position + "]: setAddress");
        setDataAddress(address);
    }

    /**
     * Null or empty URLs are ignored and not stored. The fallback resource comes from the current
     * icon when present, else the default background. Once the wallpaper is ready in ivBackground
     * the same URL is loaded into the clone, and returning false lets Glide set each image
     * normally.
     */
    @Override
    public void setBackground(String url) {
        if (url == null || url.isEmpty()) return;

        wallpaperUrl = url;
        if (settings.isLiveWallpaper) {
            int mResId = weatherEntity != null && weatherEntity.currently != null && weatherEntity.currently.icon != null ? BackgroundResolver.getBackgroundResource(weatherEntity.currently.icon, address.country_code) : WeatherUtils.backgroundResId;
            WeatherUtils.loadImageWithListener(context, wallpaperUrl, mResId, ivBackground, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (settings.isLiveWallpaper)
                        WeatherUtils.loadImageWithListener(context, wallpaperUrl, mResId, ivBackgroundClone, null);
                    return false;
                }
            });

        }
    }

    /**
     * Also updates an existing presenter, so the flag takes effect without calling load again.
     */
    public void setClonePage(boolean clonePage) {
        this.clonePage = clonePage;
        if (presenter != null)
            presenter.refreshing = clonePage;
    }

    public void setFragmentListener(WeatherFragmentListener listener) {
        this.listener = listener;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Errors are swallowed, so calling this before the views are bound has no effect.
     */
    public void setStateButtonGift(boolean state) {
        try {
            if (state) {
                btnGiftAddress.setVisibility(View.VISIBLE);
            } else {
                btnGiftAddress.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A null entity clears lastUpdated, hides the page and asks the presenter to load and refresh.
     * Otherwise the entity is applied only if newer: with lastUpdated 1000, updated 1200 applies
     * it, and a second 1200 only refreshes the title.
     */
    @Override
    public void setWeatherEntity(WeatherEntity entity) {
        if (entity == null) {
            lastUpdated = 0;
            scrollWeather.setVisibility(View.GONE);
            presenter.loadWeatherEntity();
            refreshWeather();
            return;
        }

        DebugLog.logd("[" + position + "]: setWeatherEntity");
        setBackground(entity.wallpaper_url);

        if (lastUpdated < entity.updated) {
            lastUpdated = entity.updated;
            this.weatherEntity = entity;
            setWeatherData(entity);
            onLoaded();
        } else {
            if (entity.addressFormatted != null && !entity.addressFormatted.isEmpty() && !entity.addressFormatted.equals(tvTitleAddress.getText().toString().trim()))
                tvTitleAddress.setText(entity.addressFormatted);
        }
    }

    /**
     * The flag works inversely on the label: true hides it, false shows it.
     */
    public void setLockAddressVisible(boolean isVisible) {
        if (isVisible) {
            tvLockAddress.setVisibility(View.GONE);
        } else {
            tvLockAddress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Everything starts hidden until data arrives, and the gift button shows only if an
     * interstitial is already loaded. A swipe while offline stops the spinner and tells the
     * listener the page is ready instead of refreshing.
     */
    protected void initViews() {
        tvTitleAddress.setSelected(true);
        scrollWeather.setVisibility(View.GONE);
        viewAdMobAddress.setVisibility(View.GONE);
        viewDetailsAddress.setVisibility(View.GONE);
        if (AdHolder.interstitialAd != null && AdHolder.interstitialAd.isLoaded())
            btnGiftAddress.setVisibility(View.VISIBLE);
        else
            btnGiftAddress.setVisibility(View.GONE);
        WeatherUtils.loadIconPlaceholder(context, WeatherUtils.backgroundResId, ivBackgroundClone);
        // The lock label is hidden when addressCount is at least 4.
        setLockAddressVisible(WeatherUtils.addressCount >= 4);
        swipeRefreshWeather.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (UtilsLib.isNetworkConnect(context)) {
                    refreshWeather();
                } else {
                    hideLoading();
                    listener.onPageReady();
                }
            }
        });
    }

    /**
     * In ads mode the shared native ad goes into the page; otherwise only the bottom margin is
     * adjusted for the banner.
     */
    public void updateAdsVisibility() {
        if (presenter.adsEnabled)
            AdsHelper.showAdView(viewNativeAdsPageAddress, AdHolder.nativeAdView);
        else
            updateBottomMargin();
    }

    /**
     * Binding must happen before initViews and the click listeners, which use the bound fields.
     * The layout is inflated without a parent and then added to this view.
     */
    @SuppressLint("InflateParams")
    public void init() {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_weather_details, null);
        addView(rootView);

        unbinder = ButterKnife.bind(this, rootView);

        screenHeight = DisplayUtils.getScreenHeight(context);

        initViews();

        btnCurrentLocation.setOnClickListener(this);
        btnGiftAddress.setOnClickListener(this);
        llNavigationMenu.setOnClickListener(this);
        llLockScreenAddress.setOnClickListener(this);
        llTitleAddress.setOnClickListener(this);
        llClickAddLocationAddress.setOnClickListener(this);
    }

    /**
     * Mirrors onPause: re-registers the clock ticks, restarts the wind rotation if that subview
     * exists and schedules the next refresh 30 minutes out.
     */
    public void onResume() {
        registerTimeTick();
        if (windPressureView != null) {
            windPressureView.startRotationAnimations();
        }

        scheduleRefresh(1800000L);
    }

    /**
     * Needs load to have set addressId. When the address id is empty or there is no network, only
     * the swipe spinner is stopped. After a release, lastUpdated is reset so the next entity
     * rebuilds the dropped subviews, and the map visibility is rechecked.
     */
    public void refreshWeather() {
        if (!addressId.isEmpty() && WeatherUtils.isNetworkConnected(context)) {
            // Force the next entity to be applied when heavy views were released
            if (viewsReleased && weatherEntity != null) {
                lastUpdated = 0;
            }
            if (presenter != null)
                presenter.refreshWeather();

            checkMapVisibility();
        } else {
            hideLoading();
        }
    }
}
