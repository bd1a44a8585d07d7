/*
 * Receiver registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts;
 * onReceive compares the action with both names and changes no state for either.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48580$SetRingtoneReceiver
  extends BroadcastReceiver
  {
    final Audio48580 activity;
    
    public Audio48580$SetRingtoneReceiver(Audio48580 activity)
    {
      this.activity = activity;
    }
    
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (!"com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET".equals(action)) {
        "com.briritor.devlancar.barokah354.SetRingtoneService.ERROR".equals(action);
      }
    }
  }
