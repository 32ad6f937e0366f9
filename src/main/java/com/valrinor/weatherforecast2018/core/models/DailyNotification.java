/*
 * Time of day for the daily notification, 6:00 by default.
 */
package com.valrinor.weatherforecast2018.core.models;

import java.io.Serializable;

public class DailyNotification implements Serializable {
    public int hours = 6;
    public int minutes = 0;
}
