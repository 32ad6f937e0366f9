/*
 * Backs the daily notification settings screen. It reads the stored app settings, the two
 * notification times and the locations chosen for each, and pushes them into a
 * DailyNotificationView. It then writes the user's changes back to AppDataStore and
 * AppPreferences. loadViewState must run after the view is attached and before any time is saved,
 * because it fills the cached settings that the time savers read. While notifications are on,
 * changing either time cancels the alarms and schedules both again through the view. The instance
 * registers on the default EventBus when built and reacts to DAILY_NOTIFICATION_ENABLE settings
 * events, so detach must be called to unregister it.
 */
package com.valrinor.weatherforecast2018.interfaces.notification;

import android.content.Context;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.base.BasePresenter;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.DailyNotification;
import com.valrinor.weatherforecast2018.events.SettingsEvent;
import com.valrinor.weatherforecast2018.events.SettingsEventType;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.preferences.AppPreferences;
import com.valrinor.weatherforecast2018.interfaces.notification.model.LocationItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DailyNotificationPresenter extends BasePresenter<DailyNotificationView> {
    private Context context;
    /**
     * Cached settings. This is null until loadViewState or a DAILY_NOTIFICATION_ENABLE event fills
     * it, and saveMorningTime and saveAfternoonTime read its isDailyNotification flag.
     */
    private AppSettings settings;

    public DailyNotificationPresenter(Context context) {
        this.context = context;
        // Registered here and unregistered only in detach, so an instance that is never detached
        // stays registered and keeps receiving events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detach() {
        EventBus.getDefault().unregister(this);
        super.detach();
    }

    /**
     * Delivered on the main thread, so the view calls here run on the UI thread. Events of other
     * types, and events that arrive with no view attached, are ignored. The settings are read
     * again rather than taken from the event. Turning notifications off also cancels the alarms,
     * while turning them on only updates the toggle.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventSettings(SettingsEvent event) {
        if (getView() != null && event.type == SettingsEventType.DAILY_NOTIFICATION_ENABLE) {
            settings = AppDataStore.getAppSettings(context);
            getView().setEnabledState(settings.isDailyNotification);
            if (!settings.isDailyNotification) getView().cancelAlarm();
        }
    }

    public void loadViewState() {
        settings = AppDataStore.getAppSettings(context);
        DailyNotification morningNotification = AppPreferences.getMorningNotification(context);
        DailyNotification afternoonNotification = AppPreferences.getAfternoonNotification(context);

        // The time format is set first because the view's time setters format their text from it.
        // Any stored value other than "24h" means 12-hour display.
        getView().setTimeFormat24h(settings.timeFormat.equals("24h"));
        getView().setEnabledState(settings.isDailyNotification);
        getView().setMorningTime(morningNotification.hours, morningNotification.minutes);
        getView().setAfternoonTime(afternoonNotification.hours, afternoonNotification.minutes);
        loadLocations();
    }

    public void scheduleNotifications() {
        DailyNotification morningNotification = AppPreferences.getMorningNotification(context);
        DailyNotification afternoonNotification = AppPreferences.getAfternoonNotification(context);
        // The two alarms are told apart by their ids, 1122 for the morning time and 1133 for the
        // afternoon one. Times are read from preferences, so they must be saved before this runs.
        getView().setAlarm(1122, morningNotification.hours, morningNotification.minutes);
        getView().setAlarm(1133, afternoonNotification.hours, afternoonNotification.minutes);
    }

    public void setNotificationEnabled(boolean enabled) {
        AppDataStore.setDailyNotification(context, enabled);
    }

    public void saveMorningTime(int hour, int minute) {
        AppPreferences.setMorningNotificationTime(context, hour, minute);
        // Rescheduling happens only while notifications are on. Both alarms are cancelled and both
        // are set again, not just the one whose time changed.
        if (settings.isDailyNotification) {
            getView().cancelAlarm();
            scheduleNotifications();
        }
    }

    public void saveAfternoonTime(int hour, int minute) {
        AppPreferences.setAfternoonNotificationTime(context, hour, minute);
        if (settings.isDailyNotification) {
            getView().cancelAlarm();
            scheduleNotifications();
        }
    }

    public void saveMorningLocations(ArrayList<LocationItem> morningLocations) {
        ArrayList<String> ids = getSelectedIds(morningLocations);
        AppPreferences.setMorningNotificationLocations(context, ids);
    }

    public void saveAfternoonLocations(ArrayList<LocationItem> afternoonLocations) {
        ArrayList<String> ids = getSelectedIds(afternoonLocations);
        AppPreferences.setAfternoonNotificationLocations(context, ids);
    }

    /**
     * Returns the subtitles of the selected items in input order; the subtitles hold address ids.
     * The same helper serves both lists.
     */
    private ArrayList<String> getSelectedIds(ArrayList<LocationItem> morningLocations) {
        ArrayList<String> locations = new ArrayList<>();
        for (LocationItem item : morningLocations) {
            if (item.selected) locations.add(item.subtitle);
        }
        return locations;
    }

    /**
     * With no stored addresses neither list is pushed to the view, so the view keeps whatever
     * lists it already had.
     */
    private void loadLocations() {
        List<Address> addressList = AppDataStore.getAllAddresses(context);
        if (addressList != null && !addressList.isEmpty()) {
            // Each list gets its own items so morning and afternoon selections stay apart
            loadMorningLocations(toLocationItems(addressList));
            loadAfternoonLocations(toLocationItems(addressList));
        }
    }

    /**
     * The new list copies references only, so the items passed in are marked directly. An item is
     * selected when its id appears among the saved afternoon ids: saved ids a and c against items
     * a, b and c mark a and c. Saved ids that match no item are ignored.
     */
    private void loadAfternoonLocations(ArrayList<LocationItem> locationItems) {
        ArrayList<LocationItem> items = new ArrayList<>();
        items.addAll(locationItems);
        ArrayList<String> selectedLocations = AppPreferences.getAfternoonNotificationLocations(context);
        for (LocationItem item : items) {
            for (String id : selectedLocations) {
                if (item.subtitle.equals(id)) {
                    item.selected = true;
                    break;
                }
            }
        }
        getView().setAfternoonLocations(items);
    }

    /**
     * Uses the same matching as the afternoon loader, but against the saved morning ids.
     */
    private void loadMorningLocations(ArrayList<LocationItem> locationItems) {
        ArrayList<LocationItem> items = new ArrayList<>();
        items.addAll(locationItems);
        ArrayList<String> selectedLocations = AppPreferences.getMorningNotificationLocations(context);
        for (LocationItem item : items) {
            for (String id : selectedLocations) {
                if (item.subtitle.equals(id)) {
                    item.selected = true;
                    break;
                }
            }
        }
        getView().setMorningLocations(items);
    }

    /**
     * Ad entries are skipped. The current-location entry is labelled with a string resource
     * instead of its address, which needs an attached view. The address id goes into subtitle, the
     * key that saving and loading selections match on.
     */
    private ArrayList<LocationItem> toLocationItems(List<Address> addressList) {
        if (addressList == null || addressList.isEmpty()) return new ArrayList<>();
        ArrayList<LocationItem> items = new ArrayList<>();
        for (Address ad : addressList) {
            if (ad.isAds) continue;
            LocationItem item = new LocationItem();
            item.name = ad.formattedAddress;
            if (ad.isCurrentAddress) item.name = getView().getContext().getString(R.string.lbl_current_location);
            double latitude = ad.latitude;
            double longitude = ad.longitude;
            item.subtitle = ad.id;
            items.add(item);
        }
        return items;
    }
}
