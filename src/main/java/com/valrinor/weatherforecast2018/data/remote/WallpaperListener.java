/*
 * Receives the address of a photo that is ready to show as wallpaper.
 */
package com.valrinor.weatherforecast2018.data.remote;

/**
 * Told the address of a new wallpaper photo (WallpaperLoader).
 */
public interface WallpaperListener {
    void onWallpaperReady(String url);
}
