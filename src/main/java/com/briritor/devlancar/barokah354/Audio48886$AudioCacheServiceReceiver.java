/*
 * Broadcast receiver tied to an Audio48886 activity through its package-visible activity field,
 * which onReceive reads into a local on each broadcast.
 */
package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48886$AudioCacheServiceReceiver extends BroadcastReceiver {
    /** The parent activity */
    Audio48886 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio48886 activ = activity;
    }
}
