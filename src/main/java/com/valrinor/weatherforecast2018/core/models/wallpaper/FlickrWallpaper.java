/*
 * Root of a photo listing response that holds the Photos page.
 */
package com.valrinor.weatherforecast2018.core.models.wallpaper;

public class FlickrWallpaper {
    public Photos photos;
}
