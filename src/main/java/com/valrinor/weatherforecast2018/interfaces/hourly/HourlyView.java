/*
 * Callbacks the hourly presenter drives on its screen: background, title, selected offset, list
 * setup, row data and a load-error notice. setupList must come before updateHourlyData, so the
 * list exists first.
 */
package com.valrinor.weatherforecast2018.interfaces.hourly;

import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.DataHour;
import com.valrinor.weatherforecast2018.base.BaseView;

import java.util.ArrayList;

public interface HourlyView extends BaseView {
    void setBackground(String url);
    void showLoadError();
    void showTitle(String title);
    void setSelectedIndex(int index);
    void showBackgroundIcon(int backgroundResourceId);
    void setupList(AppSettings appSettings);
    void updateHourlyData(ArrayList<DataHour> hourlyData);
}
