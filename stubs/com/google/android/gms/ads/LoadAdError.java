/*
 * Stand-in for Google Mobile Ads (an ad service, not served by any registry): the error of a failed load.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
