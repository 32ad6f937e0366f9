/*
 * Shows wind direction, wind speed and pressure, and spins two wind images at a rate tied to the
 * wind speed. The constructor inflates and binds the layout and fills the texts. setWeatherEntity
 * refills everything and restarts the spin, while setAppSettings only rewrites the speed text in
 * the chosen unit. startRotationAnimations restarts the spin using the speed last read.
 */
package com.valrinor.weatherforecast2018.interfaces.home.fragments.subviews;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.base.BaseSubView;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.interfaces.customviews.TextViewLight;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.utility.DebugLog;

import java.text.DecimalFormat;

public class WindPressureSubView extends BaseSubView {

    /**
     * Period, in milliseconds, of one full turn at a wind speed of 1.
     */
    private int rotationDuration = 25000;

    @BindView(R.id.iv_wind_mini)
    ImageView ivWindMini;
    @BindView(R.id.iv_wind_large)
    ImageView ivWindLarge;
    @BindView(R.id.tv_wind_bearing)
    TextViewLight tvWindBearingAddress;
    @BindView(R.id.tv_win_speed_address)
    TextViewLight tvWindSpeedAddress;
    @BindView(R.id.tv_pressure_address)
    TextViewLight tvPressureAddress;

    private Context context;
    private Unbinder unbinder;
    private View layoutView;
    private WeatherEntity weatherEntity;
    private AppSettings appSettings;
    /**
     * Rounded wind speed, used as the divisor of rotationDuration; rotateView raises it to at
     * least 1 before dividing.
     */
    private int windSpeed = 1;
    private boolean animationPaused = false;

    public WindPressureSubView(Context context, WeatherEntity weatherEntity, AppSettings appSettings) {
        super(context);
        this.context = context;
        this.weatherEntity = weatherEntity;
        this.appSettings = appSettings;
        initView();
    }

    private void rotateView(View view) {
        if (view == null) {
            return;
        }
        if (animationPaused) {
            return;
        }
        DebugLog.logd("address: " + weatherEntity.addressFormatted);
        // Zero or negative speeds, such as 0.4 rounding to 0, are raised to 1. This keeps the
        // division below from dividing by zero and gives the slowest turn, 25000 ms.
        if (windSpeed <= 0) {
            windSpeed = 1;
        }
        // Stronger wind gives a shorter rotation period
        long windDuration = rotationDuration / windSpeed;
        // Example: speed 5 gives 25000 / 5 = 5000 ms per turn, and integer division makes speed 3
        // give 8333 ms. The turn pivots on the view's center and repeats indefinitely at a
        // constant rate.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(windDuration);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotateAnimation);
    }

    private void refreshWeather() {
        if (weatherEntity == null) {
            return;
        }
        tvWindBearingAddress.setText(WeatherUtils.getWindDirection(weatherEntity.currently.windBearing, getContext()));
        tvPressureAddress.setText(Math.round(weatherEntity.currently.pressure) + " " + context.getString(R.string.lbl_mbar));
        windSpeed = (int) Math.round(weatherEntity.currently.windSpeed);
        // Posting to a Handler on the current thread's Looper starts the rotations in a later
        // message, after the current one finishes, rather than inside this call.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                rotateView(ivWindLarge);
                rotateView(ivWindMini);
            }
        });
        // "#0.0" keeps one decimal and at least one integer digit, so 12.34 shows as "12.3" and
        // 0.5 as "0.5". Any unit other than "Kmh" shows the raw value with the mph label.
        DecimalFormat decimalFormat = new DecimalFormat("#0.0");
        if (appSettings.windSpeed.equals("Kmh")) {
            tvWindSpeedAddress.setText(decimalFormat.format(WeatherUtils.milesToKm(weatherEntity.currently.windSpeed)) + " " + context.getString(R.string.lbl_kmh));
        } else {
            tvWindSpeedAddress.setText(decimalFormat.format(weatherEntity.currently.windSpeed) + " " + context.getString(R.string.lbl_mph));
        }
    }

    public void initView() {
        layoutView = LayoutInflater.from(context).inflate(R.layout.subview_wind_pressure_address, null);
        addView(layoutView);
        unbinder = ButterKnife.bind(this, layoutView);
        refreshWeather();
    }

    public void startRotationAnimations() {
        rotateView(ivWindLarge);
        rotateView(ivWindMini);
    }

    @Override
    public void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }

    public void setAppSettings(AppSettings appSettings) {
        this.appSettings = appSettings;
        // Only the speed text is rewritten here; the bearing, the pressure and the rotation keep
        // their current values.
        if (weatherEntity != null) {
            DecimalFormat decimalFormat = new DecimalFormat("#0.0");
            if (appSettings.windSpeed.equals("Kmh")) {
                tvWindSpeedAddress.setText(decimalFormat.format(WeatherUtils.milesToKm(this.weatherEntity.currently.windSpeed)) + " " + context.getString(R.string.lbl_kmh));
            } else {
                tvWindSpeedAddress.setText(decimalFormat.format(this.weatherEntity.currently.windSpeed) + " " + context.getString(R.string.lbl_mph));
            }
        }
    }

    public void setWeatherEntity(WeatherEntity weatherEntity) {
        this.weatherEntity = weatherEntity;
        refreshWeather();
    }
}
