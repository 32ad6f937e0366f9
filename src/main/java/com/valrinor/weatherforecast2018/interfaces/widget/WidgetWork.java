/*
 * A WorkManager Worker that also implements the weather, location, wallpaper and Handler callback
 * interfaces. Every callback method has an empty body, and handleMessage returns false, so each
 * message is reported as not handled. No state is kept between calls.
 */
package com.valrinor.weatherforecast2018.interfaces.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.valrinor.weatherforecast2018.data.remote.LocationCallback;
import com.valrinor.weatherforecast2018.data.remote.WallpaperListener;
import com.valrinor.weatherforecast2018.data.remote.WeatherCallback;

public class WidgetWork extends Worker implements WeatherCallback, LocationCallback, WallpaperListener, Handler.Callback {

    public WidgetWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

    }

    public void onStart(String key) {
    }

    public void onProgress(String key) {
    }

    @Override
    public void onError(String key) {
    }

    @Override
    public void onSuccess(String key) {
    }

    public void onCancel(String key) {
    }

    @Override
    public void onWeatherSuccess(String key) {
    }

    @Override
    public void onWeatherError(String key) {
    }

    @Override
    public void onWallpaperReady(String url) {
    }

    /**
     * Returns null as the work result.
     */
    @NonNull
    @Override
    public Result doWork() {
        return null;
    }


    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
