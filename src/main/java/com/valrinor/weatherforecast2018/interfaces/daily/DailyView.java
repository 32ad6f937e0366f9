/*
 * Callbacks DailyPresenter makes on its screen; setupRecyclerView must come before showDailyData.
 */
package com.valrinor.weatherforecast2018.interfaces.daily;

import com.valrinor.weatherforecast2018.base.BaseView;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.DataDay;

import java.util.ArrayList;

public interface DailyView extends BaseView {

    /**
     * Receives the entity's wallpaper URL, which may be null or empty.
     */
    void setBackground(String wallpapperUrl);

    void showBackgroundResource(int backgroundResource);

    void setupRecyclerView(AppSettings appSettings);

    void showDailyData(ArrayList<DataDay> data);

}
