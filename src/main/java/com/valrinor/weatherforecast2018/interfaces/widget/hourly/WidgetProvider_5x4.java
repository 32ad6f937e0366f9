/*
 * Inherits WidgetProvider_5x3 wholesale and overrides just two answers: a row count of four and
 * its own class as the widget class.
 */
package com.valrinor.weatherforecast2018.interfaces.widget.hourly;

import com.valrinor.weatherforecast2018.interfaces.widget.WidgetProvider_5x3;

/**
 * The 5x4 widget: the 5x3 widget's content, with room for longer hourly and daily lists.
 */
public class WidgetProvider_5x4 extends WidgetProvider_5x3 {

    @Override
    public int getRowCount() {
        return 4;
    }

    @Override
    public Class<?> getWidgetClass() {
        return WidgetProvider_5x4.class;
    }
}
