/*
 * Receiver for audio cache broadcasts that holds an activity reference but makes no change for any
 * intent it receives.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48766$AudioCacheServiceReceiver extends BroadcastReceiver {

   Audio48766 activity;

   @Override
   public void onReceive(Context context, Intent intent) {
      // cache broadcasts need no handling here
   }

}
