/*
 * The view contract the presenter drives: local matches, results after a remote search, a loading
 * state and a network-error prompt.
 */
package com.valrinor.weatherforecast2018.interfaces.search;

import com.valrinor.weatherforecast2018.interfaces.search.models.AddressComponent;
import com.valrinor.weatherforecast2018.base.BaseView;

import java.util.ArrayList;

public interface SearchResultsView extends BaseView {
    void showAddresses(ArrayList<AddressComponent> results);

    void showSearchResults(ArrayList<AddressComponent> results);
    void showLoading();
    void showNetworkError();
}
