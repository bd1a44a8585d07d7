package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver class that receives broadcasts coming from
 * the SetRingtoneService.  These events are currently ignored.
 *
 */
public class Audio48886$SetRingtoneReceiver extends BroadcastReceiver {

    /** The parent activity */
    final Audio48886 activity;

    /**
     * Constructor
     *
     * @param activ a Audio48886 object
     */
    public Audio48886$SetRingtoneReceiver(Audio48886 activ) {
        super();
        activity = activ;
    }

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        // Matches the two actions registered in onStart. Both branches return without changing the
        // activity, so ringtone results give no on-screen feedback here.
        if ("com.briritor.devlancar.barokah354.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
        } else if ("com.briritor.devlancar.barokah354.SetRingtoneService.ERROR".equals(intentAction)) {
        }
    }
}
