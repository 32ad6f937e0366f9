/*
 * Supplies the two lock-screen pages to a ViewPager: position 0 is the home page and position 1 is
 * the details page. Each page's layout is inflated when the pager asks for it and is wrapped by
 * its view class. It is bound with the stored settings and entity when both exist, and the
 * inflated view itself is returned as the page key. The adapter keeps the latest settings and
 * entity for pages created later, and pushes new data or unit changes to pages that already exist.
 */
package com.valrinor.weatherforecast2018.interfaces.lockscreen.pager;

import android.app.Service;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.interfaces.lockscreen.LockScreenListener;
import com.valrinor.weatherforecast2018.interfaces.lockscreen.details.LockScreenDetailsView;
import com.valrinor.weatherforecast2018.interfaces.lockscreen.home.LockScreenHomeView;

public class LockScreenPagerAdapter extends PagerAdapter {

    private Context context;
    public LockScreenHomeView homeView;
    public LockScreenDetailsView detailsView;
    private WeatherEntity weatherEntity;
    private AppSettings settings;
    private LockScreenListener lockScreen;

    /**
     * The service serves as the context for inflating layouts and building both page views.
     */
    public LockScreenPagerAdapter(Service service, WeatherEntity weatherEntity, LockScreenListener lockScreen, AppSettings settings) {
        this.context = service;
        this.weatherEntity = weatherEntity;
        this.settings = settings;
        this.lockScreen = lockScreen;
    }

    @Override
    public int getCount() {
        return 2;
    }

    private void applyTemperatureAndWind(AppSettings settings) {
        if(homeView != null) {
            homeView.setDataTemperatureAndWindSpeed(settings);
        }
        if(detailsView != null) {
            detailsView.setDataTemperatureAndWindSpeed(settings);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page key is its root view, so only that view is removed; the page view objects stay
        // referenced.
        container.removeView((View) object);

    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Matches because instantiateItem returns the inflated view as the key.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = new View(context);
        switch (position) {
            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.subview_lock_screen_home, null);
                if (homeView == null) {
                    homeView = new LockScreenHomeView(context, view, lockScreen);
                }
                // Binding is skipped until both settings and entity are known; updateData binds
                // the page later.
                if (settings != null && weatherEntity != null) {
                    homeView.bindWeather(settings, weatherEntity);
                }
                container.addView(view, 0);
                break;
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.subview_lock_screen_details, null);
                if (detailsView == null) {
                    detailsView = new LockScreenDetailsView(context, view, lockScreen);
                }
                if (settings != null && weatherEntity != null) {
                    detailsView.bindWeather(settings, weatherEntity);
                }
                container.addView(view, 1);
                break;
        }
        return view;
    }

    /**
     * Releases both page views and clears the fields, so later setSettings or updateData calls
     * skip them.
     */
    public void release() {
        if(homeView != null) {
            homeView.releaseDialogs();
            homeView = null;
        }

        if(detailsView != null) {
            detailsView.releaseDialogs();
            detailsView = null;
        }
    }

    /**
     * Reapplies only the unit-dependent values on existing pages, without a full rebind.
     */
    public void setSettings(AppSettings settings) {
        this.settings = settings;
        applyTemperatureAndWind(settings);
    }

    /**
     * Stores the data for pages created later and rebinds the pages that already exist.
     */
    public void updateData(AppSettings settings, WeatherEntity entity) {
        this.weatherEntity = entity;
        this.settings = settings;
        if (homeView != null) {
            homeView.bindWeather(settings, weatherEntity);
        }
        if (detailsView != null) {
            detailsView.bindWeather(settings, entity);
        }
    }

}
