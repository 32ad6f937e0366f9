/*
 * Shows today's moon phase, sunrise and sunset times, and a circular seek bar whose progress is a
 * percent computed from the current time and today's sunrise and sunset. The constructor inflates
 * the layout, binds the views, sets the bar's maximum and fills in the data. setWeatherEntity and
 * setAppSettings refill the texts later. Progress is animated by messages sent to a Handler that
 * calls back into this class, each step raising the bar by one every 15 ms until it meets
 * sunProgress. The hadRunAnimation and animationRunning flags record whether that sweep has
 * completed and whether one is under way.
 */
package com.valrinor.weatherforecast2018.interfaces.home.fragments.subviews;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.base.BaseSubView;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.interfaces.customviews.CircularSeekBar;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.valrinor.weatherforecast2018.ads.TimeFormatter;
import com.utility.DebugLog;

public class SunMoonSubView extends BaseSubView implements Handler.Callback {

    private static final int ANIMATE_SEEKBAR_MESSAGE_ID = 1;
    private Context context;
    /**
     * A percent on the 0..100 bar, so the default fills the bar until refreshWeather computes
     * today's value.
     */
    private int sunProgress = 100;

    @BindView(R.id.iv_waxing_address)
    ImageView ivWaxingAddress;
    @BindView(R.id.tv_waxing_address)
    TextView tvWaxingAddress;
    @BindView(R.id.circularSeekBar)
    CircularSeekBar circularSeekBar;
    @BindView(R.id.tv_sunrise_address)
    TextView tvSunriseAddress;
    @BindView(R.id.tv_sunset_address)
    TextView tvSunsetAddress;

    private Handler animationHandler;
    private Unbinder unbinder;
    private WeatherEntity weatherEntity;
    private AppSettings appSettings;
    private View layoutView;
    /**
     * Added when formatting sunrise and sunset. It stays 0, or keeps its last value, when the
     * offset cannot be parsed.
     */
    private int timeOffsetMillis = 0;
    private boolean hadRunAnimation = false;
    private boolean animationRunning = false;

    public SunMoonSubView(Context context, WeatherEntity weatherEntity, AppSettings appSettings) {
        super(context);
        this.context = context;
        this.weatherEntity = weatherEntity;
        this.appSettings = appSettings;
        initView();
    }

    private void refreshWeather() {
        if (weatherEntity == null) {
            return;
        }
        // Example: an offset of "5.5" gives 5.5 * 3,600,000 = 19,800,000 ms. A parse failure is
        // logged and leaves timeOffsetMillis unchanged.
        try {
            // offset is given in hours
            timeOffsetMillis = (int) (Float.parseFloat(weatherEntity.offset) * 60 * 60 * 1000);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        // Moon data comes from the first daily entry. The offset is parsed first so that
        // refreshSunTimes below formats the times with it.
        tvWaxingAddress.setText(WeatherUtils.getMoonPhaseName(weatherEntity.daily.data.get(0).moonPhase, context));
        ivWaxingAddress.setImageResource(WeatherUtils.getMoonDrawable(weatherEntity.daily.data.get(0).moonPhase));
        refreshSunTimes();
        // sunProgress is only stored here; the bar moves to it when animateSeekBar or
        // setHadRunAnimation runs.
        sunProgress = WeatherUtils.getPercent(weatherEntity.currently.time, weatherEntity.daily.data.get(0).sunsetTime, weatherEntity.daily.data.get(0).sunriseTime);
    }

    /**
     * Times are seconds multiplied by 1000L to get milliseconds in long arithmetic. The 24-hour
     * style is written first and then overwritten with the "hh:mm a" pattern when timeFormat is
     * "12h", so any other value keeps the first format. Nothing happens until both settings and
     * weather are present.
     */
    private void refreshSunTimes() {
        if (appSettings != null && weatherEntity != null) {
            tvSunsetAddress.setText(WeatherUtils.formatHourMinute(weatherEntity.daily.data.get(0).sunsetTime * 1000L, timeOffsetMillis, true));
            tvSunriseAddress.setText(WeatherUtils.formatHourMinute(weatherEntity.daily.data.get(0).sunriseTime * 1000L, timeOffsetMillis, true));
            if (this.appSettings.timeFormat.equals("12h")) {
                tvSunsetAddress.setText(TimeFormatter.formatTime(weatherEntity.daily.data.get(0).sunsetTime * 1000L, timeOffsetMillis, "hh:mm a"));
                tvSunriseAddress.setText(TimeFormatter.formatTime(weatherEntity.daily.data.get(0).sunriseTime * 1000L, timeOffsetMillis, "hh:mm a"));
            }
        }
    }

    protected void setupSeekBar() {
        circularSeekBar.setMax(100);
    }

    public void initView() {
        // Inflated without a parent, then added as this view's child. Binding must follow, so that
        // refreshWeather below can write into the bound views.
        layoutView = LayoutInflater.from(context).inflate(R.layout.subview_sun_moon_address, null);
        addView(layoutView);
        unbinder = ButterKnife.bind(this, layoutView);
        setupSeekBar();
        refreshWeather();
    }

    public void cancelAnimation() {
        if (animationHandler != null) {
            animationHandler.removeMessages(ANIMATE_SEEKBAR_MESSAGE_ID);
        }
    }

    // Advances the seek bar one step at a time until it reaches the sun progress
    public void animateSeekBar(int currentProgress) {
        if (hadRunAnimation) {
            circularSeekBar.setProgress(sunProgress);
            animationRunning = false;
            return;
        }
        if (animationHandler == null) {
            // Created on first use and tied to the calling thread's Looper, so every step runs on
            // that thread.
            animationHandler = new Handler(this);
        }
        animationRunning = true;
        Bundle bundle = new Bundle();
        bundle.putInt("start", currentProgress);
        bundle.putInt("end", sunProgress);
        Message msg = new Message();
        msg.what = ANIMATE_SEEKBAR_MESSAGE_ID;
        msg.setData(bundle);
        animationHandler.sendMessageDelayed(msg, 15);
    }

    @Override
    public boolean handleMessage(Message message) {
        // Example: from 0 to 40, steps 0..39 each queue the next step and set the bar, and step 40
        // marks the sweep done, so 41 steps take about 615 ms. When start already exceeds end, the
        // bar is set to start and no further step follows. Returning false lets the Handler's own
        // handleMessage run as well, which does nothing for a plain Handler.
        if (message.what == ANIMATE_SEEKBAR_MESSAGE_ID) {
            int start = message.getData().getInt("start");
            int end = message.getData().getInt("end");
            if (start < end) {
                animateSeekBar(start + 1);
            }
            if (start == end) {
                hadRunAnimation = true;
                animationRunning = false;
            }
            circularSeekBar.setProgress(start);
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Pending steps are removed before unbinding, so none reaches handleMessage after the seek
        // bar field is set to null.
        cancelAnimation();
        unbinder.unbind();
        super.onDestroy();
    }

    public void setAppSettings(AppSettings appSettings) {
        this.appSettings = appSettings;
        refreshSunTimes();
    }

    public void setHadRunAnimation(boolean hadRunAnimation) {
        this.hadRunAnimation = hadRunAnimation;
        // After this call isAnimationFinished reports false until an animation step reaches its
        // end, or the next animation is skipped because one has already run.
        this.animationRunning = true;
        circularSeekBar.setProgress(sunProgress);
    }

    public void setWeatherEntity(WeatherEntity weatherEntity) {
        this.weatherEntity = weatherEntity;
        refreshWeather();
    }

    public boolean isAnimationFinished() {
        return !animationRunning;
    }
}
