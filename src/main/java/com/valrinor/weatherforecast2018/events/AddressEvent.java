/*
 * Carries an address-related change over EventBus: the kind of change, fixed at construction, and
 * optionally the id of the address it concerns.
 */
package com.valrinor.weatherforecast2018.events;

public class AddressEvent {
    public final AddressEventType type;

    // =========================================================================
    // Constructor
    // =========================================================================
    public AddressEvent(AddressEventType type) {
        this.type = type;
    }

    // =========================================================================
    // Public Methods
    // =========================================================================
    public String addressId;

    /**
     * AppDataStore sets this only for WEATHER_DATA_CHANGED events.
     */
    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }
}
