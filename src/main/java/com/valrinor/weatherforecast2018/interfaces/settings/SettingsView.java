/*
 * Contract the settings presenter uses to push a freshly loaded AppSettings snapshot to the
 * screen.
 */
package com.valrinor.weatherforecast2018.interfaces.settings;

import com.valrinor.weatherforecast2018.base.BaseView;
import com.valrinor.weatherforecast2018.core.models.AppSettings;

public interface SettingsView extends BaseView {
    void showSettings(AppSettings settings);
}
