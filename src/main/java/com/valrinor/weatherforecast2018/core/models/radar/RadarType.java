/*
 * Describes one radar choice: its title, type key, and two icon references for its normal and
 * active states.
 */
package com.valrinor.weatherforecast2018.core.models.radar;

public class RadarType {
    public String title = "";
    public String type = "";
    public int icon = 0;
    public int iconActive = 0;

    public RadarType(String title, String type, int icon, int iconActive) {
        this.title = title;
        this.type = type;
        this.icon = icon;
        this.iconActive = iconActive;
    }
}
