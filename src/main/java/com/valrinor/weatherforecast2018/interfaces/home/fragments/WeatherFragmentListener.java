/*
 * Lists the callbacks a weather page raises toward its host: page readiness, finished weather
 * updates, and requests for daily, hourly or per-day-hours detail keyed by address id, name and
 * time zone. It also covers navigation to locations, settings, the menu, the map or a location
 * lookup. Being Serializable, an implementation can be stored where Java serialization is
 * required.
 */
package com.valrinor.weatherforecast2018.interfaces.home.fragments;

import com.valrinor.weatherforecast2018.core.models.Address;

import java.io.Serializable;

public interface WeatherFragmentListener extends Serializable {
    void onPageReady();

    void onWeatherUpdated();

    void onDailyDetailRequested(String addressId, String addressName, String timeZone);

    void onHourlyDetailRequested(String addressId, String addressName, String timeZone);

    void onManageLocations();

    void onAddressSelected(Address address);

    void onLocationRequested();

    void onDayHoursRequested(String addressId, String addressName, String timeZone);

    void onSettingsRequested();

    void onMenuOpened();

    void onMapRequested();
}
