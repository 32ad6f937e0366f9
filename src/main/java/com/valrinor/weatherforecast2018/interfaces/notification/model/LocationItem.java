/*
 * A selectable location row: name, subtitle, and checked state.
 */
package com.valrinor.weatherforecast2018.interfaces.notification.model;

public class LocationItem {
    public String name;
    public String subtitle;
    public boolean selected = false;
}
