/*
 * Fills four labelled day periods with a name, a precipitation number and a matching drop image,
 * all derived from one WeatherEntity. The constructor stores the entity and calls initView, which
 * inflates and binds the layout before the first updateViews; setWeatherEntity replaces the entity
 * and redraws. Each update reads the current time, the time zone and the hourly data. The entity
 * therefore needs its currently and hourly blocks, and the two WeatherUtils helpers must each
 * return at least four entries.
 */
package com.valrinor.weatherforecast2018.interfaces.home.fragments.subviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.base.BaseSubView;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;

import java.util.List;

public class PrecipitationSubview extends BaseSubView {

    @BindView(R.id.ll_precipitation)
    LinearLayout llPrecipitation;
    @BindView(R.id.tv_precipitation_first)
    TextView tvPrecipitationFirst;
    @BindView(R.id.iv_precipitation_first)
    ImageView ivPrecipitationFirst;
    @BindView(R.id.tv_number_precipitation_first)
    TextView tvNumberPrecipitationFirst;
    @BindView(R.id.tv_precipitation_second)
    TextView tvPrecipitationSecond;
    @BindView(R.id.iv_precipitation_second)
    ImageView ivPrecipitationSecond;
    @BindView(R.id.tv_number_precipitation_second)
    TextView tvNumberPrecipitationSecond;
    @BindView(R.id.tv_precipitation_third)
    TextView tvPrecipitationThird;
    @BindView(R.id.iv_precipitation_third)
    ImageView ivPrecipitationThird;
    @BindView(R.id.tv_number_precipitation_third)
    TextView tvNumberPrecipitationThird;
    @BindView(R.id.tv_precipitation_four)
    TextView tvPrecipitationFour;
    @BindView(R.id.iv_precipitation_four)
    ImageView ivPrecipitationFour;
    @BindView(R.id.tv_number_precipitation_four)
    TextView tvNumberPrecipitationFour;

    private Unbinder unbinder;
    private View rootView;
    private WeatherEntity weatherEntity;
    private Context context;

    public PrecipitationSubview(Context context, WeatherEntity weatherEntity) {
        super(context);

        this.context = context;
        this.weatherEntity = weatherEntity;

        initView();
    }

    public void updateViews() {
        // Only a null entity is skipped; a missing currently or hourly block throws below.
        if (weatherEntity == null) {
            return;
        }

        // currently.time is in seconds, and multiplying by the long 1000L gives milliseconds
        // without int overflow: 1,500,000,000 s becomes 1,500,000,000,000 ms.
        String[] dayPeriodNames = WeatherUtils.getDayPeriodNames(weatherEntity.currently.time * 1000L, weatherEntity.timezone, context);
        tvPrecipitationFirst.setText(dayPeriodNames[0]);
        tvPrecipitationSecond.setText(dayPeriodNames[1]);
        tvPrecipitationThird.setText(dayPeriodNames[2]);
        tvPrecipitationFour.setText(dayPeriodNames[3]);

        List<Double> intensities = WeatherUtils.averagePrecipIntensity(weatherEntity.hourly.data);
        // The average intensity is scaled by 1000 and rounded before the percent sign, so 0.0123
        // shows "12%".
        tvNumberPrecipitationFirst.setText(Math.round(intensities.get(0) * 1000) + "%");
        tvNumberPrecipitationSecond.setText(Math.round(intensities.get(1) * 1000) + "%");
        tvNumberPrecipitationThird.setText(Math.round(intensities.get(2) * 1000) + "%");
        tvNumberPrecipitationFour.setText(Math.round(intensities.get(3) * 1000) + "%");

        // The image is picked from the same rounded value as the text, so the number and the drop
        // stay in step.
        ivPrecipitationFirst.setImageResource(WeatherUtils.getWaterDrawable(Math.round(intensities.get(0) * 1000)));
        ivPrecipitationSecond.setImageResource(WeatherUtils.getWaterDrawable(Math.round(intensities.get(1) * 1000)));
        ivPrecipitationThird.setImageResource(WeatherUtils.getWaterDrawable(Math.round(intensities.get(2) * 1000)));
        ivPrecipitationFour.setImageResource(WeatherUtils.getWaterDrawable(Math.round(intensities.get(3) * 1000)));
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    public void setWeatherEntity(WeatherEntity weatherEntity) {
        this.weatherEntity = weatherEntity;

        updateViews();
    }

    public void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_precipitation_address, null);
        addView(rootView);

        // Binding must come before updateViews, which writes into these fields.
        unbinder = ButterKnife.bind(this, rootView);

        updateViews();
    }
}
