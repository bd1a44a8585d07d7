package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This receiver is not registered in Audio48748.onStart; only the other three receivers are.
 */
public class Audio48748$AudioCacheServiceReceiver extends BroadcastReceiver {
   Audio48748 activity;

   public void onReceive(Context context, Intent intent) {
      // Cache broadcasts need no handling in this screen.
   }
}
