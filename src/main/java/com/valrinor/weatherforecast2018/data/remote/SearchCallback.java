/*
 * Both methods carry the query back, so a caller can drop answers to searches it has since
 * replaced.
 */
package com.valrinor.weatherforecast2018.data.remote;

import com.valrinor.weatherforecast2018.interfaces.search.models.ResultSearch;

/**
 * Result of a remote place search (PlaceSearcher).
 */
public interface SearchCallback {
    void onSuccess(String query, ResultSearch result);

    void onError(String query, String message);
}
