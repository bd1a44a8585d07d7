package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache broadcasts; onReceive leaves the activity untouched.
 */
public class Audio48932$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Audio48932 activity;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Cache broadcasts are received but not acted upon.
  }
}
