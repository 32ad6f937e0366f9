/*
 * One photo record; farm, server, id and secret are the parts that identify the image.
 */
package com.valrinor.weatherforecast2018.core.models.wallpaper;

public class Photo {
    public String id;
    public String owner;
    public String secret;
    public String server;
    public int farm;
    public String title;
}
