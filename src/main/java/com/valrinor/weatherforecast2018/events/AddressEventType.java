/*
 * Kinds of address change that an AddressEvent can carry.
 */
package com.valrinor.weatherforecast2018.events;

public enum AddressEventType {
    DATA_CHANGED,
    WEATHER_DATA_CHANGED,
    ADDRESS_LIST_CHANGED,
    CURRENT_LOCATION_DATA_CHANGED,
    CURRENT_LOCATION_ENABLE,
}
