/*
 * View contract RadarPresenter drives: address, navigation arrows, radar content (URL, or HTML in
 * Windy mode), add-location state and settings, plus navigation menu and radar type callbacks.
 */
package com.valrinor.weatherforecast2018.interfaces.radar;

import com.valrinor.weatherforecast2018.base.MvpView;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.interfaces.navmenu.NavigationMenuListener;

public interface RadarView extends MvpView, NavigationMenuListener, RadarTypeListener {
    void showAddress(Address address);

    void setNavigationButtonsVisible(boolean visible);

    void loadRadarContent(String content);

    void setAddLocationState(boolean visible);

    void setAppSettings(AppSettings appSettings);
}
