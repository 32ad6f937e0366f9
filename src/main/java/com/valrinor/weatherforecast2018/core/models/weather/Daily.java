/*
 * Daily forecast with its summary, icon and one DataDay per day.
 */
package com.valrinor.weatherforecast2018.core.models.weather;

import java.io.Serializable;
import java.util.List;

public class Daily implements Serializable {
    public List<DataDay> data;
    public String summary;
    public String icon;
}
