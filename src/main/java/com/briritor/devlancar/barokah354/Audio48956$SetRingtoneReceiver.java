/*
 * Receives the ringtone service's success and error broadcasts; Audio48956 registers it in onStart
 * and unregisters it in onStop. Its onReceive matches both actions and changes nothing on the
 * activity.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48956$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio48956 activity;

    public Audio48956$SetRingtoneReceiver(Audio48956 a) {
        super();
        activity = a;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        if("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET".equals(action)){
        } else
        if("com.briritor.devlancar.barokah354.SetRingtoneService.ERROR".equals(action)){
        }
    }
}
