/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts, but onReceive only compares
 * the action strings, so neither result changes the screen or informs the user.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48955$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio48955 activity;
    
    public Audio48955$SetRingtoneReceiver(final Audio48955 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (!"com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.briritor.devlancar.barokah354.SetRingtoneService.ERROR".equals(action);
        }
    }
}
