/*
 * Stand-in for Google Mobile Ads (an ad service, not served by any registry): the ad activity, only named by the app's instanceof check.
 */
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
