/*
 * Callback interface that reports the address chosen from a search list.
 */
package com.valrinor.weatherforecast2018.interfaces.search;

import com.valrinor.weatherforecast2018.core.models.Address;

public interface AddressSelectListener {
    void onAddressSelected(Address address);
}
