/*
 * Callbacks that MyLocationPresenter uses to push the saved-place list, whether bulk selection is
 * allowed, and the current-location setting to a screen.
 */
package com.valrinor.weatherforecast2018.interfaces.mylocation;

import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.base.BaseView;

import java.util.ArrayList;

public interface MyLocationView extends BaseView {
	void setAddresses(ArrayList<Address> addresses);

	void setSelectionAvailable(boolean isSelectionAvailable);

	void setCurrentLocationEnabled(boolean isCurrentLocationEnabled);
}
