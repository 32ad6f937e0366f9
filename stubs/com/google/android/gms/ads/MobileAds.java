/*
 * Stand-in for Google Mobile Ads (an ad service, not served by any registry): the SDK's global settings.
 */
package com.google.android.gms.ads;

public class MobileAds {
    private static RequestConfiguration requestConfiguration;

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        // Stored but never read, so the test device ids change nothing here.
        requestConfiguration = configuration;
    }
}
