/*
 * Stand-in for Google Mobile Ads (an ad service, not served by any registry): a native express ad view, only held by the app.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {
    public NativeExpressAdView(Context context) {
        super(context);
    }
}
