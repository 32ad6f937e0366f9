/*
 * Receives broadcasts but does nothing, because onReceive has an empty body.
 */
package com.valrinor.weatherforecast2018.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootUpReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
