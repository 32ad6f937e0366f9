/*
 * A look-up reports through onSuccess with its result, or through onError with a message.
 */
package com.valrinor.weatherforecast2018.data.remote;

/**
 * Result of a location look-up (LocationLoader, ReverseGeocoder).
 */
public interface LocationCallback {
    void onSuccess(String result);

    void onError(String message);
}
