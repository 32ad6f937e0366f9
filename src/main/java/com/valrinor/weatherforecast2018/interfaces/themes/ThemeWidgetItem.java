/*
 * A serializable pair of an app widget provider class and the drawable id shown as its preview.
 */
package com.valrinor.weatherforecast2018.interfaces.themes;

import java.io.Serializable;

public class ThemeWidgetItem implements Serializable {

    public Class<?> providerClass;

    public int previewResId;


    public ThemeWidgetItem(Class<?> widget, int previewResId) {
        this.providerClass = widget;
        this.previewResId = previewResId;
    }
}
