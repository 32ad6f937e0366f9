package com.valrinor.weatherforecast2018.interfaces.home.fragments;

import com.valrinor.weatherforecast2018.core.models.Address;

import java.io.Serializable;

/**
 * Callbacks a weather page sends to its host. Because the interface extends Serializable, every
 * implementation must be serializable too.
 */
public interface WeatherFragmentListener extends Serializable {
    void onPageReady();

    void onWeatherUpdated();

    void onShareWeather(String text, String imageUrl, String filePath);

    void onAddLocation(String countryId, String countryName, String locality);

    void onPageScrolled2();

    void onAddressSelected(Address address);

    void onLocationRequested();

    void onCityPicked(String countryId, String countryName, String locality);

    void onSettingsRequested();

    void onMenuOpened();

    void onMapRequested();
}
