/*
 * Listens for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService, which setAsRingtone
 * starts; the activity registers it in onStart and unregisters it in onStop.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48748$SetRingtoneReceiver extends BroadcastReceiver {
   final Audio48748 activity;

   public Audio48748$SetRingtoneReceiver(Audio48748 activity) {
      this.activity = activity;
   }

   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if(!"com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET".equals(action)) {
         boolean isError = "com.briritor.devlancar.barokah354.SetRingtoneService.ERROR".equals(action);
      }

   }
}
