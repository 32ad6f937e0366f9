/*
 * Contract the home presenter drives: progress, the address list, location button and state,
 * notification prompts and errors. It also merges the weather-fragment and navigation-menu
 * listener contracts.
 */
package com.valrinor.weatherforecast2018.interfaces.home;

import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.base.BaseView;
import com.valrinor.weatherforecast2018.interfaces.home.fragments.WeatherFragmentListener;
import com.valrinor.weatherforecast2018.interfaces.navmenu.NavigationMenuListener;

import java.util.ArrayList;

public interface HomeView  extends BaseView, WeatherFragmentListener, NavigationMenuListener {

    void setProgressVisible(boolean visible);

    /**
     * HomePresenter passes the result of its address-count check here.
     */
    void setLocationButtonVisible(boolean gpsEnabled);

    @Override
    void onPageReady();

    void showAddresses(ArrayList<Address> addresses);

    /**
     * loadAddresses reads this to decide between a network location request and onPageReady.
     */
    boolean isAwaitingLocation();

    void showOngoingNotification();

    void onDataLoaded();

    void showError(String message);

    void showNotificationSet();

    /**
     * The current location could not be detected.
     */
    void onLocationFailed();
}
