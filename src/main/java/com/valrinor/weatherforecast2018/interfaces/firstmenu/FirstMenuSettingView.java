/*
 * Contract the first-run settings screen implements, receiving the loaded AppSettings through one
 * callback beyond BaseView's members.
 */
package com.valrinor.weatherforecast2018.interfaces.firstmenu;

import com.valrinor.weatherforecast2018.base.BaseView;
import com.valrinor.weatherforecast2018.core.models.AppSettings;

/**
 * View contract for the first-run settings screen.
 */
public interface FirstMenuSettingView extends BaseView {

    void onSettingsLoaded(AppSettings settings);
}
