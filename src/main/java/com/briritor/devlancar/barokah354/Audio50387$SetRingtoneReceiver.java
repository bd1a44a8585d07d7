/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts, which the activity registers
 * for in onStart; onReceive compares the action with both names but changes no state in either
 * case.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio50387$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio50387 activity;

    public Audio50387$SetRingtoneReceiver(Audio50387 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (!"com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.briritor.devlancar.barokah354.SetRingtoneService.ERROR".equals(action);
        }
    }
}
