package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts; it currently ignores them.
 */
public class Audio48747$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio48747 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not read, so no broadcast changes the activity.
        Audio48747 audio48747 = activity;
    }
}
