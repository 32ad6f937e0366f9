/*
 * Presenter for the home screen: it loads the stored addresses and shows them, asks for the
 * current location through one shared LocationLoader, and schedules each notification type enabled
 * in AppSettings. loadAddresses is the main entry point and chooses between requesting a location
 * and reporting the page ready. An ADDRESS_LIST_CHANGED event on EventBus reloads the list,
 * refreshes widgets and toggles the location button. Several methods call getView() without a null
 * check, so loadAddresses and the event handler need an attached view.
 */
package com.valrinor.weatherforecast2018.interfaces.home;

import android.content.Context;
import android.content.Intent;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.data.remote.LocationCallback;
import com.valrinor.weatherforecast2018.remote.forecast.LocationLoader;
import com.valrinor.weatherforecast2018.events.AddressEvent;
import com.valrinor.weatherforecast2018.events.AddressEventType;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.preferences.AppPreferences;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.DailyNotification;
import com.valrinor.weatherforecast2018.base.BasePresenter;
import com.valrinor.weatherforecast2018.utils.CityCache;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.valrinor.weatherforecast2018.notification.NotificationRouter;
import com.valrinor.weatherforecast2018.services.jobs.NotificationScheduler;
import com.utility.DebugLog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomePresenter extends BasePresenter<HomeView> implements LocationCallback {

    /**
     * One loader is kept for the presenter's lifetime so its loading flag can stop
     * requestLocationFromNetwork from starting a second fetch.
     */
    private LocationLoader locationHelper;
    private Context context;
    /**
     * Replaced with a fresh ArrayList on each reload rather than edited in place; hasCachedData
     * reads whatever the last reload put here.
     */
    private ArrayList<Address> addresses = new ArrayList<>();

    public HomePresenter(Context context) {
        this.context = context;
        locationHelper = new LocationLoader(this);
        //EventBus
        EventBus.getDefault().register(this);
    }

    /**
     * The button is shown once WeatherUtils.addressCount reaches 4; at 3 or below it is hidden.
     */
    private void updateAdVisibility() {
        if (WeatherUtils.addressCount >=4) {
            getView().setLocationButtonVisible(true);
        } else {
            getView().setLocationButtonVisible(false);
        }
    }

    /**
     * Settings are read fresh on each call, so a change made elsewhere takes effect on the next
     * load.
     */
    private void showOngoingNotificationIfNeeded() {
        AppSettings settings = AppDataStore.getAppSettings(context);
        if (settings.isOngoingNotification) {
            getView().showOngoingNotification();
        }
    }

    /**
     * Each flag is checked independently, so several notification types can be scheduled in one
     * call.
     */
    private void scheduleNotifications() {
        AppSettings settings = AppDataStore.getAppSettings(context);
        if (settings.isDailyNotification) {
            scheduleDailyNotifications();
        }
        if (settings.isDailyTemperature) {
            NotificationScheduler.scheduleTemperatureNotification();
        }
        if (settings.isDailyRain) {
            NotificationScheduler.schedulePrecipitationNotification();
        }
        if (settings.isWeatherNews) {
            NotificationScheduler.scheduleNewsNotification();
        }
        if (settings.isOngoingNotification) {
            NotificationScheduler.scheduleOngoingNotification();
        }
    }

    /**
     * Morning and afternoon times are read from AppPreferences and sent with two different codes,
     * 1122 and 1133, so the two commands stay distinct.
     */
    public void scheduleDailyNotifications() {
        DailyNotification morningNotification = AppPreferences.getMorningNotification(context);
        DailyNotification afternoonNotification = AppPreferences.getAfternoonNotification(context);

        NotificationRouter.dispatchServiceCommand(context, 1122, morningNotification.hours, morningNotification.minutes);
        NotificationRouter.dispatchServiceCommand(context, 1133, afternoonNotification.hours, afternoonNotification.minutes);
    }

    @Override public void detach() {
        // Runs on every detach, not only the first, so the first-time flag is always false once
        // any home presenter has detached.
        clearFirstTimeUse();
        //EventBus
        EventBus.getDefault().unregister(this);
        super.detach();
    }

    public void setLockScreen(boolean enabled) {
        AppDataStore.setLockScreen(context,enabled);
    }

    /**
     * The flag is cleared on the first call that finds it set, so later calls do nothing.
     */
    public void handleFirstRun() {
        if (AppPreferences.isShowLocationConfirmDialog(context)) {
            AppPreferences.setShowLocationConfirmDialog(context,false);
            getView();
        }
    }

    /**
     * Does nothing when current location is disabled in preferences or a fetch is already loading;
     * the result arrives in onSuccess or onError.
     */
    public void requestLocationFromNetwork() {
        if (!isLocationEnabled())
            return;

        if (!locationHelper.loading) {
            DebugLog.loge("getLocationFromNetwork");
            locationHelper.fetchLocation(context);
        }
    }

    /**
     * Order matters: the list is loaded and shown first, then location handling, default cities
     * and notification scheduling run, and onDataLoaded is signalled last.
     */
    public void loadAddresses() {
        addresses = new ArrayList<>( AppDataStore.getAllAddresses(context) );

        showOngoingNotificationIfNeeded();

        getView().showAddresses(addresses);
        if (AppPreferences.isCurrentLocationEnabled(context)) {
            Address address = AppDataStore.getCurrentAddress(context);

            if (getView() != null)
                getView().hideProgress();

            // A stored position of exactly 0,0 counts as no location. For example, while the view
            // is awaiting a location, a current address at latitude 0 and longitude 0 triggers a
            // network request. A real address while awaiting triggers neither branch.
            if (getView().isAwaitingLocation() && (address == null || (address.latitude == 0 && address.longitude == 0))) {
                requestLocationFromNetwork();
            } else if (!getView().isAwaitingLocation()) {
                getView().onPageReady();
            }
        }
        // Read again apart from the location branch, so default cities load whenever a current
        // address exists, even with current location disabled.
        Address defautAddress = AppDataStore.getCurrentAddress(context);
        if (defautAddress != null) {
            String countryName =  defautAddress.country;
            CityCache.loadDefaultCities(getView().getContext(), countryName);
        }
        scheduleNotifications();
        getView().onDataLoaded();

    }

    /**
     * True when a stored address has weather to show without the network.
     */
    public boolean hasCachedData() {
        // Stops at the first address with stored weather; an empty list gives false.
        for (Address address : addresses) {
            if (AppDataStore.getWeatherEntity(context, address.id) != null) return true;
        }
        return false;
    }

    public boolean isLocationEnabled() {
        return AppPreferences.isCurrentLocationEnabled(context);
    }

    /**
     * Clears both progress indicators before showing the message, and only when a view is
     * attached.
     */
    @Override public void onError(String message) {
        if (getView() != null) {
            getView().setProgressVisible(false);
            getView().hideProgress();
            getView().showError(message);
        }
    }

    //EventBus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddressEvent addressEvent) {
        // Other event types are ignored. Widgets are refreshed before the view, and the view must
        // be attached because it is not null-checked here.
        if (addressEvent.type == AddressEventType.ADDRESS_LIST_CHANGED) {
            DebugLog.loge("ADDRESS_LIST_CHANGED");
            addresses = new ArrayList<>( AppDataStore.getAllAddresses(context) );
            WeatherUtils.updateWidgets(context);
            getView().showAddresses(addresses);
            updateAdVisibility();
        }
    }

    /**
     * The response text is unused; default cities come from the country name of the stored current
     * address.
     */
    @Override public void onSuccess(String response) {
        if (getView() != null) {
            getView().setProgressVisible(false);
            getView().showNotificationSet();
            getView().hideProgress();
            String countryName =  AppDataStore.getCurrentAddress(context).country;
            CityCache.loadDefaultCities(getView().getContext(), countryName);
        }
    }

    public boolean isFirstTimeUseApp() {
        return AppPreferences.isFirstTimeUseApp(context);
    }

    public boolean isLockScreenEnabled() {
        return AppDataStore.getAppSettings(context).isLockScreen;
    }

    /**
     * Only the "CLOSE_PROGRESS" action is handled. If extras are missing or any call throws, the
     * exception is logged and nothing more happens.
     */
    public void handleLocationResult(Intent data) {
        try{
            String action = data.getExtras().getString("action");

            if(action != null) {

                DebugLog.loge("action: " + action);

                switch (action) {
                    case "CLOSE_PROGRESS":
                        if (getView() != null){
                            getView().hideProgress();
                            getView().setProgressVisible(false);

                            // A missing "result" extra counts as failure. For example, result=true
                            // shows the notification prompt, and an intent without "result"
                            // reports the failure and shows the location-not-found message.
                            if (data.hasExtra("result") && data.getBooleanExtra("result", true)){
                                getView().showNotificationSet();
                            } else {
                                getView().onLocationFailed();
                                getView().showMessage(context.getString(R.string.lbl_location_not_found));
                            }
                        }

                        break;
                }

            }
        }catch(Exception e){
            DebugLog.loge(e);
        }
    }

    /**
     * Lighter than the event handler: it refreshes no widgets and does not toggle the button, and
     * it skips the view when none is attached.
     */
    public void reloadAddresses() {
        addresses = new ArrayList<>( AppDataStore.getAllAddresses(context) );
        if (getView() != null)
            getView().showAddresses(addresses);
    }

    /**
     * Called from detachView, so isFirstTimeUseApp returns false after the presenter detaches.
     */
    public void clearFirstTimeUse() {
        AppPreferences.setFirstTimeUseApp(context, false);
    }
}
