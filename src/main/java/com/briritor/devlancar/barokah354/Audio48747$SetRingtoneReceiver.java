/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts, which the activity registers
 * it for in onStart, and tests the action without changing any activity state or view.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48747$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio48747 activity;

    public Audio48747$SetRingtoneReceiver(Audio48747 audio48747) {
        activity = audio48747;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET".equals(action))
            "com.briritor.devlancar.barokah354.SetRingtoneService.ERROR".equals(action);
    }
}
