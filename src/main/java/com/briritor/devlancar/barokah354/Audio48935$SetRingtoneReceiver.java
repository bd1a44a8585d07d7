/*
 * Receives the ringtone service's success and error broadcasts, which the activity registers for
 * in onStart after setAsSound starts that service; both branches leave the activity unchanged.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48935$SetRingtoneReceiver extends BroadcastReceiver {
 final Audio48935 activity;

 public Audio48935$SetRingtoneReceiver(Audio48935 activity){
  super();
  this.activity=activity;
  }

  public void onReceive(Context context, Intent intent){
   String action = intent.getAction();
   if("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET".equals(action)){
   }
   else if("com.briritor.devlancar.barokah354.SetRingtoneService.ERROR".equals(action)){
   }
  }
}
