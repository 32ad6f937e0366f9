package com.valrinor.weatherforecast2018.interfaces.themes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the pin callback built in requestPinWidget; it needs no work.
 */
public class WidgetPinReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing to do once a widget has been pinned
    }
}
