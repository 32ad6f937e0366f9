/*
 * Supplies the daily collection views of the transparent widget by returning a new
 * WidgetTransparentDailyFactory built from this service and the binding intent.
 */
package com.valrinor.weatherforecast2018.interfaces.widget.transparent;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetTransparentDailyService extends RemoteViewsService {

    public WidgetTransparentDailyService() {
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetTransparentDailyFactory(this, intent);
    }

}
