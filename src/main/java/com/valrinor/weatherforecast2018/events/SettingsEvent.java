/*
 * Carries a settings change over EventBus; it holds only the kind of change, fixed at
 * construction.
 */
package com.valrinor.weatherforecast2018.events;

public class SettingsEvent {

    public final SettingsEventType type;

    // =========================================================================
    // Constructor
    // =========================================================================
    public SettingsEvent(SettingsEventType type) {
        this.type = type;
    }

}
