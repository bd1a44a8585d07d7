/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts, which the activity registers
 * in onStart and removes in onStop; neither action changes any state or view.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48766$SetRingtoneReceiver extends BroadcastReceiver {

   /**
    * Owning activity, fixed at construction and not read by onReceive.
    */
   final Audio48766 activity;

   public Audio48766$SetRingtoneReceiver(Audio48766 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET".equals(action)) {
         // nothing to do once the ringtone is set
      } else if ("com.briritor.devlancar.barokah354.SetRingtoneService.ERROR".equals(action)) {
         // errors are not shown here
      }
   }

}
