/*
 * Reuses all of WidgetProvider_4x3's behavior and overrides only two answers: a row count fixed at
 * four and its own class.
 */
package com.valrinor.weatherforecast2018.interfaces.widget.hourly;

import com.valrinor.weatherforecast2018.interfaces.widget.WidgetProvider_4x3;

/**
 * The 4x4 widget: the 4x3 widget's content, with room for longer hourly and daily lists.
 */
public class HourlyWidgetProvider_4x4 extends WidgetProvider_4x3 {

    @Override
    public int getRowCount() {
        return 4;
    }

    @Override
    public Class getWidgetClass() {
        return HourlyWidgetProvider_4x4.class;
    }
}
