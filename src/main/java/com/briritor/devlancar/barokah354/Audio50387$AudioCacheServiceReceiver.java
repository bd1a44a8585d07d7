/*
 * Broadcast receiver that holds an activity field, but its onReceive body is empty, so any
 * broadcast it gets has no effect.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio50387$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio50387 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
