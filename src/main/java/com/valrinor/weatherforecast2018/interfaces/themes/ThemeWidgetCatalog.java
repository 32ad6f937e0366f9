/*
 * Builds the list of widget choices for the widget picker, pairing each home-screen widget
 * provider class with the drawable shown as its preview. The standard providers come first and the
 * transparent variants last. Each item carries only a class and a resource id; the picker later
 * hands the class to the pin request.
 */
package com.valrinor.weatherforecast2018.interfaces.themes;

import android.content.Context;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.interfaces.widget.WidgetProvider;
import com.valrinor.weatherforecast2018.interfaces.widget.WidgetProvider_4x1;
import com.valrinor.weatherforecast2018.interfaces.widget.WidgetProvider_4x2;
import com.valrinor.weatherforecast2018.interfaces.widget.WidgetProvider_4x3;
import com.valrinor.weatherforecast2018.interfaces.widget.WidgetProvider_5x1;
import com.valrinor.weatherforecast2018.interfaces.widget.WidgetProvider_5x2;
import com.valrinor.weatherforecast2018.interfaces.widget.WidgetProvider_5x3;
import com.valrinor.weatherforecast2018.interfaces.widget.hourly.WidgetProvider_5x4;
import com.valrinor.weatherforecast2018.interfaces.widget.transparent.WidgetTransparentProvider_4x1;
import com.valrinor.weatherforecast2018.interfaces.widget.transparent.WidgetTransparentProvider_4x2;
import com.valrinor.weatherforecast2018.interfaces.widget.transparent.WidgetTransparentProvider_4x3;
import com.valrinor.weatherforecast2018.interfaces.widget.transparent.WidgetTransparentProvider_4x4;
import com.valrinor.weatherforecast2018.interfaces.widget.transparent.WidgetTransparentProvider_5x1;
import com.valrinor.weatherforecast2018.interfaces.widget.transparent.WidgetTransparentProvider_5x2;
import com.valrinor.weatherforecast2018.interfaces.widget.transparent.WidgetTransparentProvider_5x4;
import com.valrinor.weatherforecast2018.interfaces.widget.transparent.TransparentWeatherWidget;
import com.valrinor.weatherforecast2018.interfaces.widget.hourly.HourlyWidgetProvider_4x4;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state; the static getWidgetList is the only entry point.
 */
public class ThemeWidgetCatalog {

    /**
     * Every call allocates new ThemeWidgetItem objects and a new ArrayList, so the returned list
     * belongs to the caller and changing it has no effect on later calls.
     */
    public static List<ThemeWidgetItem> getWidgetList(Context context) {
        List<ThemeWidgetItem> widgetList = new ArrayList<>();
        ThemeWidgetItem widget4x1 = new ThemeWidgetItem(WidgetProvider_4x1.class,
                R.drawable.widget_preview_4x1);
        ThemeWidgetItem widget4x2 = new ThemeWidgetItem(WidgetProvider_4x2.class,
                R.drawable.widget_preview_4x2);
        ThemeWidgetItem widget4x3 = new ThemeWidgetItem(WidgetProvider_4x3.class,
                R.drawable.widget_preview_4x3);
        // The 4x4 and 5x4 standard slots are backed by providers from the hourly package, while
        // the other sizes use the WidgetProvider_NxM classes.
        ThemeWidgetItem widget4x4 = new ThemeWidgetItem(HourlyWidgetProvider_4x4.class,
                R.drawable.widget_preview_4x4);
        ThemeWidgetItem widget5x1 = new ThemeWidgetItem(WidgetProvider_5x1.class,
                R.drawable.widget_preview_5x1);
        ThemeWidgetItem widget5x2 = new ThemeWidgetItem(WidgetProvider_5x2.class,
                R.drawable.widget_preview_5x2);
        ThemeWidgetItem widget5x3 = new ThemeWidgetItem(WidgetProvider_5x3.class,
                R.drawable.widget_preview_5x3);
        ThemeWidgetItem widget5x4 = new ThemeWidgetItem(WidgetProvider_5x4.class,
                R.drawable.widget_preview_5x4);
        // The generic WidgetProvider entry has no preview of its own in this table and shows the
        // 4x1 image.
        ThemeWidgetItem widget_predefine = new ThemeWidgetItem(WidgetProvider.class,
                R.drawable.widget_preview_4x1);

        // Transparent variants use the preview_transparent_widget_* drawables; the 5x3 slot is
        // backed by TransparentWeatherWidget rather than a WidgetTransparentProvider class.
        ThemeWidgetItem widgetTransparent4x1 = new ThemeWidgetItem(WidgetTransparentProvider_4x1.class,
                R.drawable.preview_transparent_widget_4x1);
        ThemeWidgetItem widgetTransparent4x2 = new ThemeWidgetItem(WidgetTransparentProvider_4x2.class,
                R.drawable.preview_transparent_widget_4x2);
        ThemeWidgetItem widgetTransparent4x3 = new ThemeWidgetItem(WidgetTransparentProvider_4x3.class,
                R.drawable.preview_transparent_widget_4x3);
        ThemeWidgetItem widgetTransparent4x4 = new ThemeWidgetItem(WidgetTransparentProvider_4x4.class,
                R.drawable.preview_transparent_widget_4x4);
        ThemeWidgetItem widgetTransparent5x1 = new ThemeWidgetItem(WidgetTransparentProvider_5x1.class,
                R.drawable.preview_transparent_widget_5x1);
        ThemeWidgetItem widgetTransparent5x2 = new ThemeWidgetItem(WidgetTransparentProvider_5x2.class,
                R.drawable.preview_transparent_widget_5x2);
        ThemeWidgetItem widgetTransparent5x3 = new ThemeWidgetItem(TransparentWeatherWidget.class,
                R.drawable.preview_transparent_widget_5x3);
        ThemeWidgetItem widgetTransparent5x4 = new ThemeWidgetItem(WidgetTransparentProvider_5x4.class,
                R.drawable.preview_transparent_widget_5x4);
        // Insertion order is the on-screen order, because the adapter reads items by adapter
        // position. Adding the same object again produces another cell that pins the same
        // provider.
        widgetList.add(widget4x1);
        widgetList.add(widget4x2);
        widgetList.add(widget4x3);
        widgetList.add(widget4x4);
        widgetList.add(widget5x1);
        widgetList.add(widget5x2);
        widgetList.add(widget5x3);
        widgetList.add(widget5x4);
        widgetList.add(widget4x1);
        widgetList.add(widget4x2);
        widgetList.add(widget_predefine);
        widgetList.add(widgetTransparent4x1);
        widgetList.add(widgetTransparent4x2);
        widgetList.add(widgetTransparent4x3);
        widgetList.add(widgetTransparent4x4);
        widgetList.add(widgetTransparent5x1);
        widgetList.add(widgetTransparent5x2);
        widgetList.add(widgetTransparent5x3);
        widgetList.add(widgetTransparent5x4);
        // The returned list is mutable; ThemeWidgetsAdapter.setItems copies its contents rather
        // than keeping this reference.
        return widgetList;
    }
}
