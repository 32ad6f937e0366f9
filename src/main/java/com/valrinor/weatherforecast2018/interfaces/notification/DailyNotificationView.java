/*
 * Contract the presenter drives for the daily notification screen. It sets the on/off state, the
 * two times, their location lists and the 12/24-hour format, and asks the screen to set one alarm
 * per notification id or to cancel them.
 */
package com.valrinor.weatherforecast2018.interfaces.notification;

import com.valrinor.weatherforecast2018.base.BaseView;
import com.valrinor.weatherforecast2018.interfaces.notification.model.LocationItem;

import java.util.ArrayList;

public interface DailyNotificationView extends BaseView {
    void setEnabledState(boolean enabled);
    void setMorningTime(int hours, int minutes);
    void setMorningLocations(ArrayList<LocationItem> locations);

    void setTimeFormat24h(boolean is24h);
    void setAlarm(int notificationId, int hours, int minutes);
    void cancelAlarm();

    void setAfternoonTime(int hours, int minutes);
    void setAfternoonLocations(ArrayList<LocationItem> locations);
}
