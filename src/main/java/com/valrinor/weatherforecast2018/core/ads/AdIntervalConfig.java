/*
 * Supplies the fixed 15,000 ms minimum gap between interstitial ads.
 */
package com.valrinor.weatherforecast2018.core.ads;

public class AdIntervalConfig {
    public static long getIntervalMillis() {
        return 15 * 1000;
    }
}
