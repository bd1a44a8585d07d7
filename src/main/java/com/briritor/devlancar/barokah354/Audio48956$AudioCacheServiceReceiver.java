/*
 * Broadcast receiver with a field for the activity and an onReceive that ignores every intent
 * delivered to it.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48956$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio48956 activity;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Cache service broadcasts are not acted on.
    }
}
