/*
 * Passes settings changes from the event bus to the attached menu view, reloading the stored
 * settings each time the data changes.
 */
package com.valrinor.weatherforecast2018.interfaces.navmenu;

import android.content.Context;

import com.valrinor.weatherforecast2018.base.BasePresenter;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.events.SettingsEvent;
import com.valrinor.weatherforecast2018.events.SettingsEventType;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NavigationMenuPresenter extends BasePresenter<NavigationMenuView> {
    private Context context;

    public NavigationMenuPresenter(Context context) {
        this.context = context;

        // Registration happens in the constructor, so detach must be called to unregister; until
        // then the bus keeps a reference to this presenter.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detach() {
        EventBus.getDefault().unregister(this);
        super.detach();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventSettings(SettingsEvent event) {
        // Events that arrive after the view is detached are ignored.
        if (getView() == null) {
            return;
        }

        if (event.type == SettingsEventType.DATA_CHANGED) {
            AppSettings appSettings = AppDataStore.getAppSettings(context);
            getView().onSettingsChanged(appSettings);
        }
    }
}
