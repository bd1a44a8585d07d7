/*
 * Broadcast receiver that holds an Audio48580 reference; its onReceive copies that field into a
 * local and acts on nothing else.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48580$AudioCacheServiceReceiver extends BroadcastReceiver
  {
    Audio48580 activity;
    
    public Audio48580$AudioCacheServiceReceiver() {}

    public void onReceive(Context unused, Intent intent)
    {
      Audio48580 activity = this.activity;
    }
  }
