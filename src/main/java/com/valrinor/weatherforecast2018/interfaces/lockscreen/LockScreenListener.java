/*
 * Callbacks the lock screen pages use to reach their host: unlocking, saving notification and lock
 * switches, handling clicks, and touch interception.
 */
package com.valrinor.weatherforecast2018.interfaces.lockscreen;

import android.view.View;

public interface LockScreenListener {

    void onUnlock();

    void setDailyNotificationEnabled(boolean enable);

    void setOngoingNotificationEnabled(boolean enable);

    void setLockScreenEnabled(boolean enable);

    void onClick(View v);

    void disallowTouchIntercept();
}
