/*
 * Reads and writes saved places and the current-location setting through AppDataStore and
 * AppPreferences, then pushes the results to a MyLocationView. It registers with EventBus when
 * built and must be detached to unregister. While registered, an ADDRESS_LIST_CHANGED event
 * reloads the list.
 */
package com.valrinor.weatherforecast2018.interfaces.mylocation;

import android.content.Context;

import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.base.BasePresenter;
import com.valrinor.weatherforecast2018.events.AddressEvent;
import com.valrinor.weatherforecast2018.events.AddressEventType;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyLocationPresenter extends BasePresenter<MyLocationView> {
	private Context context;

	public MyLocationPresenter(Context context) {
		this.context = context;
		EventBus.getDefault().register(this);
	}

	@Override
	public void detach() {
		EventBus.getDefault().unregister(this);
		super.detach();
	}

	public void deleteAddress(Address address) {
		// Deleting a place also drops its notification entry by id before the place itself is
		// removed.
		AppPreferences.removeNotificationLocation(context, address.id);
		AppDataStore.removeAddress(context, address);
	}

	public void deleteAddresses(List<String> ids) {
		AppPreferences.removeNotificationLocations(context, ids);
		AppDataStore.removeAddresses(context, ids);
	}

	public void loadAddresses() {
		List<Address> addresses = AppDataStore.loadSavedAddresses(context);
		getView().setCurrentLocationEnabled(AppPreferences.isCurrentLocationEnabled(context));
		// The view receives its own ArrayList built from the loaded places, so it never holds the
		// store's list.
		getView().setAddresses(new ArrayList<>(addresses));
		updateSelectionAvailability(addresses);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(AddressEvent event) {
		// Events that arrive with no view attached, or of another type, are ignored. Delivery is
		// on the main thread, so the view can be updated directly.
		if (getView() != null && event.type == AddressEventType.ADDRESS_LIST_CHANGED) {
			List<Address> addresses = AppDataStore.loadSavedAddresses(context);
			getView().setAddresses(new ArrayList<>(addresses));
			updateSelectionAvailability(addresses);
		}
	}

	public void setCurrentLocationEnabled(boolean enabled) {
		getView().setCurrentLocationEnabled(enabled);
		AppPreferences.setCurrentLocationEnable(context, enabled);
	}

	private void updateSelectionAvailability(List<Address> addresses) {
		// Null and empty lists both turn selection off; one or more places turn it on.
		if (addresses != null && addresses.size() > 0) {
			getView().setSelectionAvailable(true);
		} else {
			getView().setSelectionAvailable(false);
		}
	}
}
