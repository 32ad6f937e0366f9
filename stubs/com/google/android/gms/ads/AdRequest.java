/*
 * Stand-in for Google Mobile Ads (an ad service, not served by any registry): an ad request.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
