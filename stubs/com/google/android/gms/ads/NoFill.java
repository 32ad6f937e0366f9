/*
 * Stand-in for Google Mobile Ads (an ad service, not served by any registry): never fills an ad; a load ends in the listener's failed-load call.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Reports the stand-in's one answer, "no fill", on the main thread, as the real SDK calls back. */
class NoFill {
    static final int ERROR_CODE_NO_FILL = 3;

    static void report(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No fill."));
            }
        });
    }
}
