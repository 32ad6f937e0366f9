/*
 * View contract the presenter calls with freshly loaded settings after a data change.
 */
package com.valrinor.weatherforecast2018.interfaces.navmenu;

import com.valrinor.weatherforecast2018.base.BaseView;
import com.valrinor.weatherforecast2018.core.models.AppSettings;

public interface NavigationMenuView extends BaseView {
    void onSettingsChanged(AppSettings appSettings);
}
