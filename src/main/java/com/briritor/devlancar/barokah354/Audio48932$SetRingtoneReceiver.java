/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts, which follow a request made by
 * setAsSound, and tells them apart by action without acting on either; the activity registers it
 * in onStart and unregisters it in onStop.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48932$SetRingtoneReceiver extends BroadcastReceiver
{
  final Audio48932 activity;

  public Audio48932$SetRingtoneReceiver(Audio48932 activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // Both outcomes are currently ignored.
    if ("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET".equals(action)) {
      ;
    }
    else if ("com.briritor.devlancar.barokah354.SetRingtoneService.ERROR".equals(action));
  }
}
