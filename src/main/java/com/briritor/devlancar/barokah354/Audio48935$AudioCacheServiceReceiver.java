/*
 * Broadcast receiver that keeps a reference to its Audio48935 activity in the owner field.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48935$AudioCacheServiceReceiver extends BroadcastReceiver {
 Audio48935 owner;

 public void onReceive(Context context, Intent intent){
 }
}
